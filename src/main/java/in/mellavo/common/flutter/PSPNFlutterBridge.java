/*
 * Sends the game network's calls from the Flutter module to PSPNGameSpecific, choosing the method
 * by the action in argument "a". Handled actions answer the Dart side with success(1) and return
 * true. A call with another method name, no action or an unknown action returns false and leaves
 * the result unanswered for the caller to handle.
 */
package in.mellavo.common.flutter;

import in.mellavo.PSPNGameSpecific;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The game network's ("pspn") method calls from the Flutter module, handed on to
 * PSPNGameSpecific by action "a". Answers false for calls it does not serve.
 */
public class PSPNFlutterBridge {
    public static boolean handleDartCall(MethodCall call, MethodChannel.Result result) {
        if (!"pspn".equals(call.method)) {
            return false;
        }
        String action = call.argument("a");
        if (action == null) {
            return false;
        }
        switch (action) {
            case "sendJSCallBack":
                PSPNGameSpecific.sendJSCallBack(call.argument("cmd"), call.argument("data"));
                break;
            case "showMessage":
                PSPNGameSpecific.showMessage(call.argument("msg"));
                break;
            case "saveNotifData":
                Object index = call.argument("index");
                // The index may arrive as a number or as text, so its string form is parsed: both
                // 3 and "3" give 3.
                PSPNGameSpecific.saveNotifData(Integer.parseInt(index.toString()),
                        "true".equals(call.argument("isQuest")), "true".equals(call.argument("show")));
                break;
            case "shareDataBetweenGames":
                PSPNGameSpecific.shareDataBetweenGames(call.argument("data"), call.argument("key"));
                break;
            case "gettingSharedData":
                PSPNGameSpecific.gettingSharedData(call.argument("key"), call.argument("data"));
                break;
            default:
                return false;
        }
        // Runs only after a known action, because the cases that return false skip it.
        result.success(1);
        return true;
    }
}
