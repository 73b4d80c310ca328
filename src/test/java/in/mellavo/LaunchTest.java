/*
 * Launches AppActivity through Host.launch, which idles four seconds for the delayed init, and
 * checks each startup effect. Local storage works, the Game, Flags and Payments loads run,
 * ironSource has a video ready, and Dart gets the config route, an initComplete for mediation
 * types 1 to 3 and a consent status. The test then marks script init complete and pauses and
 * resumes, checking that both Dart and the script hear of it. Next it stops the app and checks the
 * alarm pause flag. Finally it relaunches and checks the cached Flutter engine is the one the
 * channels use.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import in.mellavo.common.ironSource.PSIronSourceAds;
import in.mellavo.common.payments.Payments;
import in.mellavo.word_up.AlarmReceiver;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.lang.reflect.Field;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launching AppActivity under GameApplication. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchOpensStorageStartsAdsAndTalksToFlutterAndTheScript() throws Exception {
        ActivityController<AppActivity> app = Host.launch(null);

        assertTrue(GameSpecific.saveToLocalStorage("probe", "kept"));
        assertEquals("kept", GameSpecific.loadFromLocalStorage("probe"));
        // These loads are expected to complete without throwing once storage is open.
        Game.get();
        Flags.get();
        Payments.get();
        assertTrue("ironSource initialised after the delayed init", PSIronSourceAds.isPlacementAvailable("VIDEO_1"));
        assertTrue(Host.toDart().stream().anyMatch(m -> m.contains("\"route\":\"config\"")));
        for (int mType = 1; mType <= 3; mType++) {
            String init = "\"action\":\"initComplete\",\"isTablet\":false,\"mType\":" + mType;
            assertTrue("ironSource init of mediation type " + mType + " reaches Dart", Host.toDart().stream().anyMatch(m -> m.contains(init)));
        }
        assertTrue(Host.toDart().stream().anyMatch(m -> m.contains("\"action\":\"updateConsentStatus\"")));
        // Until Util.setInitJSComplete is called, the resume callback is not sent to the script.
        assertFalse("no script callback before its init is complete", Host.scripts().contains("gameSpecificObj.onResume('')"));

        Util.setInitJSComplete(true);
        app.pause().resume();
        Host.idle(1);
        // Messages to Dart are recorded as the channel name, a colon and a space, then the JSON
        // body.
        assertTrue(Host.toDart().contains("in.mellavo.flutter.message: {\"route\":\"psUtil\",\"action\":\"onPause\",\"appActive\":true}"));
        assertTrue(Host.toDart().contains("in.mellavo.flutter.message: {\"route\":\"psUtil\",\"action\":\"onResume\",\"appActive\":true}"));
        assertTrue(Host.scripts().contains("gameSpecificObj.onResume('')"));

        app.pause().stop();
        // appPaused is a private static field, so it is read by reflection with a null instance.
        Field paused = AlarmReceiver.class.getDeclaredField("appPaused");
        paused.setAccessible(true);
        assertTrue("leaving the app marks the alarms paused", paused.getBoolean(null));

        Host.launch(null);
        // assertSame checks identity. The list Host kept from the first launch must be the very
        // object of the engine cached under ps_flutter_engine.
        assertSame("a recreated activity keeps the engine the channels talk on", Host.toDart(),
                FlutterEngineCache.getInstance().get("ps_flutter_engine").getDartExecutor().sentToDart);
    }
}
