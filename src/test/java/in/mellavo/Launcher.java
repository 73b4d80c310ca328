package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.mellavo.common.flutter.FlutterBridge;

import java.time.Duration;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game the way Android does, with Robolectric as the host, and prints what the game
 * script and the Flutter module received. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() {
        // Drives create, start and resume in the order Android does.
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        // Twelve seconds of looper time lets delayed startup work run before anything is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // The game script reports its init as complete; the next resume reaches it.
        Util.setInitJSComplete(true);
        app.pause().resume();
        // Two seconds lets the callbacks posted by the resume run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("== Flutter module received:");
        FlutterBridge.flutterEngine.getDartExecutor().sentToDart.forEach(m -> System.out.println("  " + m));
        System.out.println("== Game script received:");
        Cocos2dxJavascriptJavaBridge.evaluated.forEach(s -> System.out.println("  " + s));
        // Takes the activity all the way down so the run ends with none live.
        app.pause().stop().destroy();
    }
}
