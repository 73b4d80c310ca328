// Stand-in for Flutter's Dart executor. There is no Dart VM: messages sent to the Dart side are kept
// in order and logged, and a Dart-side driver hands method calls in through the engine's message
// handler interface (PlatformMessageHandler.handleMessageFromDart), encoded as the JSON method
// codec does: {"method": ..., "args": ...}.
// The handler's reply is kept by reply id, encoded as a JSON envelope: [result], [code, message,
// details], or null for a method that is not implemented.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DartExecutor implements PlatformMessageHandler {
    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }

    /** Messages that reached the Dart side, as "channel: message". */
    public final List<String> sentToDart = new ArrayList<>();
    /** Replies to the Dart side's method calls, by reply id. */
    public final Map<Integer, String> replies = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private boolean running = false;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        // This stub only sets a flag, while Flutter runs the Dart entrypoint.
        running = true;
    }

    public void send(String channel, byte[] message) {
        String text = message == null ? null : new String(message, StandardCharsets.UTF_8);
        sentToDart.add(channel + ": " + text);
        Log.i("FlutterDart", "to Dart on " + channel + " (running " + running + "): " + text);
    }

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void handleMessageFromDart(String name, byte[] data, int id) {
        // This stub runs the handler on the caller's thread, while Flutter dispatches it on the
        // platform thread.
        MethodChannel.MethodCallHandler handler = handlers.get(name);
        if (handler == null || data == null) {
            replies.put(id, null);
            return;
        }
        try {
            JSONObject envelope = new JSONObject(new String(data, StandardCharsets.UTF_8));
            MethodCall call = new MethodCall(envelope.getString("method"), envelope.opt("args"));
            handler.onMethodCall(call, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    replies.put(id, new JSONArray().put(result == null ? JSONObject.NULL : result).toString());
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    replies.put(id, new JSONArray().put(errorCode).put(errorMessage == null ? JSONObject.NULL : errorMessage)
                            .put(errorDetails == null ? JSONObject.NULL : errorDetails).toString());
                }

                @Override
                public void notImplemented() {
                    replies.put(id, null);
                }
            });
        } catch (Exception e) {
            Log.e("FlutterDart", "method call on " + name + " failed", e);
            replies.put(id, new JSONArray().put("error").put(String.valueOf(e)).put(JSONObject.NULL).toString());
        }
    }

    /** Replies from the Dart side to messages sent from here; no sender here waits for one. */
    @Override
    public void handlePlatformMessageResponse(int id, byte[] data) {
        Log.i("FlutterDart", "reply " + id + " from Dart dropped");
    }
}
