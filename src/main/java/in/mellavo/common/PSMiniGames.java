package in.mellavo.common;

import in.mellavo.Util;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

/**
 * Calls from the Flutter mini games (Trivia, WordSearch, ...), handed to the game script with the
 * game's name and its arguments. Answers whether the script received it.
 */
public class PSMiniGames {
    public static boolean handleDartCall(MethodCall call) {
        JSONObject data = new JSONObject();
        try {
            // call.method carries the game name. A null args becomes JSONObject.NULL because put
            // with null would remove the key.
            data.put("game", call.method);
            data.put("args", call.arguments == null ? JSONObject.NULL : call.arguments);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // Sent even if a put failed, so the script may receive an object without "args".
        return Util.sendJSCallBack("psMiniGamesObj.handleDartCall", data.toString());
    }
}
