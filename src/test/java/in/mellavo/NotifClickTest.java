/*
 * Launches the game from a local-notification intent and checks that the click row is tracked only
 * once script init is marked complete.
 */
package in.mellavo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game started from a notification tracks the click once the script is ready. */
@RunWith(RobolectricTestRunner.class)
public class NotifClickTest {
    @Test
    public void clickIsTrackedOnceTheScriptInitIsComplete() throws Exception {
        // Each extra reappears in the expected row: from as k, day as c, notifName as o, alarmNo
        // as f, textOrImage as g and coinSpin as s.
        Intent intent = new Intent(Host.app(), AppActivity.class).putExtra("from", "local").putExtra("day", "C3")
                .putExtra("notifName", "invite").putExtra("alarmNo", "1").putExtra("textOrImage", "text").putExtra("coinSpin", "coins");
        Host.launch(intent);
        Host.idle(10);
        String click = "\"k\":\"local\",\"p\":\"click\",\"c\":\"C3\",\"o\":\"invite\",\"f\":\"1\",\"g\":\"text\",\"s\":\"coins\"";
        // Ten idle steps without script init still leave the click untracked, so the row is held
        // back until init rather than until time passes.
        assertFalse(Host.trackedRows().contains(click));

        Util.setInitJSComplete(true);
        Host.idle(10);
        assertTrue(Host.trackedRows().contains(click));
        assertTrue(Util.isNotifClicked);
    }
}
