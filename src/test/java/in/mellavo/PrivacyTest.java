/*
 * Checks that consent and privacy updates become script calls only after init is complete. Before
 * it, the callback reports false and no script runs; afterwards each update adds exactly one call,
 * in the order the updates were made.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Consent and privacy data reach the game script. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @Test
    public void consentAndPrivacyDataReachTheScriptOnceItIsReady() {
        GameSpecific.updateCurrentConsentStatusToGame(true);
        // The consent update made before init is dropped rather than queued: it is missing from
        // the four calls expected later.
        assertFalse(Util.sendJSCallBack("any", ""));
        assertEquals(0, Host.scripts().size());

        Util.setInitJSComplete(true);
        GameSpecific.updateCurrentConsentStatusToGame(true);
        GameSpecific.updateCurrentConsentStatusToGame(false);
        GameSpecific.updateUserChosenConsentStatusToGame(true, "banner");
        GameSpecific.updateUserPrivacyDataFromDart("{\"note\":\"it's\"}");
        // Booleans become '1' or '0', the chosen status is joined to its reason with a colon, and
        // the single quote in the privacy JSON arrives escaped as \' so that the single-quoted
        // script argument stays intact.
        assertEquals(java.util.Arrays.asList("psPrivacyObj.setCurrentConsentStatus('1')",
                "psPrivacyObj.setCurrentConsentStatus('0')",
                "psPrivacyObj.updateUserChosenConsentStatusToGame('1:banner')",
                "gameSpecificObj.updateUserPrivacyDataFromDart('{\"note\":\"it\\'s\"}')"), Host.scripts());
    }
}
