/*
 * Drives each PSPNGameSpecific forward once on a launched game and checks where it lands: the
 * script bridge's evaluated list, the latest toast, local storage, the image folder, shared
 * preferences, the saved tracking rows and the Firebase event list. Everything runs in one test,
 * in order, so the first failing check stops all the checks after it.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.common.Track;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each PSPNGameSpecific forward reaches its target. */
@RunWith(RobolectricTestRunner.class)
public class GameNetworkTest {
    @Test
    public void eachForwardReachesItsTarget() throws Exception {
        Host.launch(null);
        // LaunchTest shows that no callback reaches the script before this flag is set, so the
        // refresh call below depends on it.
        Util.setInitJSComplete(true);
        PSPNGameSpecific.sendJSCallBack("questObj.refresh", "2");
        assertTrue(Host.scripts().contains("questObj.refresh('2')"));
        PSPNGameSpecific.showMessage("Quest done");
        assertEquals("Quest done", ShadowToast.getTextOfLatestToast());

        // Quest 2 is saved with isQuest true and show false, and it is read back under the key "2"
        // inside the QUESTS_NOTIF_DATA JSON.
        PSPNGameSpecific.saveNotifData(2, true, false);
        JSONObject notif = new JSONObject(GameSpecific.loadFromLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA)).getJSONObject("2");
        assertTrue(notif.getBoolean("isQuest"));
        assertEquals(false, notif.getBoolean("show"));

        PSPNGameSpecific.saveFileAs("quests.json", "{\"q\":1}".getBytes());
        assertEquals("{\"q\":1}", new String(Files.readAllBytes(new File(Util.getImageDirPath() + "quests.json").toPath())));

        PSPNGameSpecific.shareDataBetweenGames("{\"lvl\":3}", "progress");
        assertEquals("{\"lvl\":3}", Host.app().getSharedPreferences("pspn_shared", Context.MODE_PRIVATE).getString("progress", null));
        // The reply reaches the script as one quoted argument: the key, a colon, then the data.
        PSPNGameSpecific.gettingSharedData("progress", "{\"lvl\":4}");
        assertTrue(Host.scripts().contains("xPromoObj.gettingSharedData('progress:{\"lvl\":4}')"));

        PSPNGameSpecific.setContext(Host.app());
        // Host.trackedRows saves Track before reading wf_tracking.json, so this row is present
        // when it is searched; k and p carry the first two arguments.
        Track.trackCounter("pspn", "quest", "done", "", "", "", "", "1", "");
        assertTrue(Host.trackedRows().contains("\"k\":\"pspn\",\"p\":\"quest\""));
        PSPNGameSpecific.logException(new IllegalStateException("quest state"));
        // The recorded Firebase event is expected to start with app_exception and to carry the
        // exception's message.
        assertTrue(FirebaseAnalytics.getInstance(Host.app()).events.stream().anyMatch(e -> e.startsWith("app_exception") && e.contains("quest state")));
    }
}
