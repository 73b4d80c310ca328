/*
 * Checks which themed quest puzzle ThemedQuestInfo picks. Before a context is set, get throws.
 * Once one is set and today's entry is stored, the first argument picks lp when true and lnp when
 * false from today's puzzle; when the third argument is true and the date given is today, the same
 * fields come from extra_puzzle instead.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import in.mellavo.word_up.ThemedQuestInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The themed quest puzzle for the user. */
@RunWith(RobolectricTestRunner.class)
public class ThemedQuestTest {
    @Test
    public void todaysPuzzleByPayerOrTheExtraOneWhenSelectedAndClearedToday() throws Exception {
        // Before setContext is called and before any file is stored, get throws.
        assertThrows(Exception.class, () -> ThemedQuestInfo.get(0));
        String today = Util.getCurDayRepres();
        Host.store("themed_quest.json", new JSONObject()
                .put(today, new JSONObject("{p:[{lp:'a,b',lnp:'c,d'},{lp:'p1',lnp:'n1'}]}"))
                .put("extra_puzzle", new JSONObject("{p:[{lp:'x0',lnp:'y0'},{lp:'xp',lnp:'xn'}]}")).toString());
        ThemedQuestInfo.setContext(Host.app());

        // Index 1 selects the second entry of p in both today's puzzle and extra_puzzle, hence
        // p1/n1 and xp/xn rather than the first entries.
        ThemedQuestInfo tq = ThemedQuestInfo.get(1);
        assertEquals("p1", tq.getPuzzleForUser(true, "", false));
        assertEquals("n1", tq.getPuzzleForUser(false, today, false));
        assertEquals("xp", tq.getPuzzleForUser(true, today, true));
        assertEquals("xn", tq.getPuzzleForUser(false, today, true));
        // With the third argument true but a date other than today, the extra puzzle is not used.
        assertEquals("cleared another day", "p1", tq.getPuzzleForUser(true, "2001-01-01", true));
    }
}
