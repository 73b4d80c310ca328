/*
 * Fires alarms of types 6, 7 and 8 against a stored game and inspects the results. Type 6 writes
 * flags to wf_flags.json and posts notification 123 with a short puzzle layout, and type 7 posts
 * under the same id with an image layout whose expanded view differs. Type 8, with the tq_notif
 * experiment on and an active themed quest, posts notification 1234, whose 4x4 grid is filled with
 * the stored puzzle's letters in upper case.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Word reveal (types 6 and 7) and themed quest (type 8) notifications. */
@RunWith(RobolectricTestRunner.class)
public class WordRevealTest {
    @Test
    public void wordRevealSetsTheFreeWordAndPostsThePuzzleOrImageLayout() throws Exception {
        Host.store("wf.json", Host.game());
        Host.alarm(6);
        JSONObject flags = new JSONObject(GameSpecific.loadFromLocalStorage("wf_flags.json"));
        assertEquals(4, flags.getInt("showScreen"));
        assertTrue(flags.getBoolean("freeExposeWord"));
        Notification puzzle = Host.notification(123);
        // Only the collapsed view is checked for type 6; for type 7 both views are checked.
        assertEquals(R.layout.wtdefshort, puzzle.contentView.getLayoutId());
        // Types 6 and 7 give the same text and differ only in the third field, d01 against d02.
        assertEquals("You are close! Reveal a word for free.|null|d01|word", Host.shown(puzzle));

        // The type 7 alarm is read back under the same id, 123, as type 6.
        Host.alarm(7);
        Notification image = Host.notification(123);
        assertEquals(R.layout.wtimageshort, image.contentView.getLayoutId());
        assertEquals(R.layout.wtimage, image.bigContentView.getLayoutId());
        assertEquals("You are close! Reveal a word for free.|null|d02|word", Host.shown(image));
    }

    @Test
    public void themedQuestNotifShowsTheFirstUnplayedPuzzleInItsGrid() throws Exception {
        // Sixteen letters, one for each cell from tqx4_1 to tqx4_16.
        String letters = "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p";
        // With themedPuzzleState 1, the grid is expected to show the second entry's lnp letters,
        // not those of the first entry.
        Host.store("wf_experiments.json", "{\"tq_notif\":\"var1\"}",
                "wf.json", Host.game("tqIsActive", true, "themedPuzzleState", 1, "lastLogin", Util.getDayOfYear()),
                "themed_quest.json", new JSONObject().put(Util.getCurDayRepres(),
                        new JSONObject().put("p", new org.json.JSONArray("[{lp:'x',lnp:'y'},{lp:'z',lnp:'" + letters + "'}]"))).toString());
        Host.alarm(8);
        Notification tq = Host.notification(1234);
        assertEquals(R.layout.wtdef44, tq.bigContentView.getLayoutId());
        // Applying the RemoteViews inflates the expanded layout, so its cells can be read as
        // TextViews; the cell ids are looked up by name at run time.
        View grid = tq.bigContentView.apply(Host.app(), new FrameLayout(Host.app()));
        // The first and last letters, a and p, land in the first and last cells, upper-cased.
        assertEquals("A", ((TextView) grid.findViewById(Host.app().getResources().getIdentifier("tqx4_1", "id", Host.app().getPackageName()))).getText());
        assertEquals("P", ((TextView) grid.findViewById(Host.app().getResources().getIdentifier("tqx4_16", "id", Host.app().getPackageName()))).getText());
        assertTrue(Host.shown(tq).endsWith("|tq|puzzle"));
    }
}
