package in.mellavo.common;

import in.mellavo.GameSpecific;

/**
 * Privacy states chosen on the Flutter side, handed to the game script.
 */
public class PSPrivacy {
    public static void sendDataPrivacyStatesToGame(String data) {
        // The string is passed through unchanged, and this class does not parse it.
        GameSpecific.updateUserPrivacyDataFromDart(data);
    }
}
