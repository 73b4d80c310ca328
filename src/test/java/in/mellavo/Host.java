package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests do as the Android host, the game script and the Flutter module's Dart side.
 */
public class Host {
    /** The Dart executor the channels were bound to at the first launch in this JVM. */
    private static DartExecutor dart;
    /**
     * Each call takes the next id, so replies never overwrite each other in the executor's reply
     * map.
     */
    private static int replyId = 0;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle(int seconds) {
        // Advances the main looper clock, running posted tasks and any delayed tasks that fall due
        // within the time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens local storage as the activity and the receivers do, and stores the given keys. */
    public static void store(String... keysAndValues) {
        // Called with no arguments, this only opens local storage.
        GameSpecific.initLocalStorage(app());
        // Arguments come in key, value pairs; an odd count throws at the final key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            GameSpecific.saveToLocalStorage(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /** A saved game (wf.json) with every required key, then the given overrides. */
    public static String game(Object... overrides) throws Exception {
        // org.json accepts unquoted keys and single-quoted strings, so this lenient form parses.
        JSONObject g = new JSONObject("{cash:100,themedPuzzleState:0,lastLogin:0,themedQuestPopupTriggered:false,"
                + "consecutiveLogins:0,referrer:'',puzCompleted:3,level:5,numSpinsLeft:0,lastSpinAwarded:0,maxSolvedIndex:2,"
                + "showAds:true,puzzleNum:12,dl:{currDiff:2},wotdsub:false,isFirstLaunch:false}");
        // Overrides are key, value pairs. Each key must be a String, and put replaces a default of
        // the same name.
        for (int i = 0; i < overrides.length; i += 2) {
            g.put((String) overrides[i], overrides[i + 1]);
        }
        return g.toString();
    }

    /** Starts the game activity, optionally from an intent, and lets the delayed init run and the config message go out. */
    public static ActivityController<AppActivity> launch(Intent intent) {
        ActivityController<AppActivity> controller = intent == null ? Robolectric.buildActivity(AppActivity.class)
                : Robolectric.buildActivity(AppActivity.class, intent);
        controller.create().start().resume();
        // Four seconds let the delayed init run and the config message go out.
        idle(4);
        // Only the first launch's executor is kept, so dartCall before any launch throws a
        // NullPointerException.
        if (dart == null) {
            dart = FlutterBridge.flutterEngine.getDartExecutor();
        }
        return controller;
    }

    /** Calls the Flutter method channel as the Dart side does; gives the JSON reply envelope. */
    public static String dartCall(String method, String argsJson) throws Exception {
        // Missing args are sent as a JSON null rather than left out.
        JSONObject call = new JSONObject().put("method", method).put("args", argsJson == null ? JSONObject.NULL : new JSONObject(argsJson));
        int id = ++replyId;
        dart.handleMessageFromDart("in.mellavo.flutter.method", call.toString().getBytes(StandardCharsets.UTF_8), id);
        // Gives null when the method was not implemented.
        return dart.replies.get(id);
    }

    public static List<String> toDart() {
        return dart.sentToDart;
    }

    public static List<String> scripts() {
        return Cocos2dxJavascriptJavaBridge.evaluated;
    }

    /** The tracking rows kept in local storage, as saved. */
    public static String trackedRows() throws Exception {
        // Rows are saved first so that the file reflects the rows held in memory.
        Track.get().save();
        return GameSpecific.loadFromLocalStorage("wf_tracking.json");
    }

    /** Waits, in real time, for work done off the main thread. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 tries 100 ms apart, about 10 seconds, before the final assertion fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /** Delivers an alarm to AlarmReceiver as AlarmManager does. */
    public static in.mellavo.word_up.AlarmReceiver alarm(int type) {
        in.mellavo.word_up.AlarmReceiver receiver = new in.mellavo.word_up.AlarmReceiver();
        receiver.onReceive(app(), new Intent().putExtra("info", "{\"type\":" + type + "}"));
        return receiver;
    }

    /** A notification's title and text, and the extras its tap opens the game with. */
    public static String shown(Notification n) {
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        // Fields are joined by '|'; an absent field shows up as "null".
        return n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT)
                + "|" + opens.getStringExtra("day") + "|" + opens.getStringExtra("notifName");
    }

    public static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }
}
