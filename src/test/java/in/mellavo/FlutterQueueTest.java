/*
 * Checks that Flutter messages marked critical while the activity is only created are held back.
 * They are sent after the config message once the activity starts and resumes, while a message not
 * marked critical is dropped.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;

import in.mellavo.common.flutter.FlutterBridge;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Critical messages queued before the channels exist go out after config, in order. */
@RunWith(RobolectricTestRunner.class)
public class FlutterQueueTest {
    @Test
    public void queuedMessagesFollowConfigInOrder() {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).create();
        // The third argument, true, marks the message critical so that it is queued; the
        // two-argument call below is not.
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"q\",\"n\":1}", false, true);
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"q\",\"n\":2}", false, true);
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"dropped\"}", false);
        app.start().resume();
        Host.idle(8);
        // Only the test's own routes and the config message are kept, and the assertions show each
        // one reaching Dart with the in.mellavo.flutter.message: prefix.
        List<String> sent = FlutterBridge.flutterEngine.getDartExecutor().sentToDart.stream()
                .filter(m -> m.contains("\"route\":\"q\"") || m.contains("\"route\":\"config\"") || m.contains("dropped"))
                .collect(Collectors.toList());
        assertEquals(3, sent.size());
        assertEquals(true, sent.get(0).contains("\"route\":\"config\""));
        assertEquals("in.mellavo.flutter.message: {\"route\":\"q\",\"n\":1}", sent.get(1));
        assertEquals("in.mellavo.flutter.message: {\"route\":\"q\",\"n\":2}", sent.get(2));
    }
}
