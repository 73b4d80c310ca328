/*
 * Checks how Game reads the wf.json built by Host.game. That JSON holds defaults such as cash 100,
 * level 5 and isFirstLaunch false, plus the overrides each test adds. The @Before step opens local
 * storage and gives Game and Flags the application context. Each test then stores its JSON and
 * calls Game.get() to load it. The tests cover optional keys, the privacy status rule, spin
 * availability and the flags that grants write.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.mellavo.common.PSUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The saved game state in wf.json. */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
    @Before
    public void contexts() {
        // With no arguments Host.store only opens local storage and writes nothing.
        Host.store();
        Game.setContext(Host.app());
        Flags.setContext(Host.app());
    }

    @Test
    public void fieldsLoadOptionalKeysKeepDefaultsAndAMissingRequiredKeyLoadsNoMore() throws Exception {
        Host.store("wf.json", Host.game("lastWotd", "w1", "isPayer", true));
        Game game = Game.get();
        assertEquals(100, game.getCash());
        assertEquals(5, game.getLevel());
        assertEquals("w1", game.getLastWotd());
        assertTrue(game.isPayer());
        // Host.game has no buildNumber or showSocialNotif key, so these are the values used when
        // the keys are absent: -1 and true.
        assertEquals(-1, game.getBuildNumber());
        assertTrue(game.isShowSocialNotif());

        // Removes the required isFirstLaunch key; the load then keeps the earlier lastWotd w1
        // instead of taking w2.
        JSONObject noRequired = new JSONObject(Host.game("lastWotd", "w2"));
        noRequired.remove("isFirstLaunch");
        Host.store("wf.json", noRequired.toString());
        assertEquals("w1", Game.get().getLastWotd());
    }

    @Test
    public void optOutWinsOverPrivacyConsent() throws Exception {
        Host.store("wf.json", Host.game("userOptedOut", true, "privacyPolicyStatus", true, "showPrivacyPolicy", false));
        assertFalse(Game.get().getPrivacyPolicyStatus());
        Host.store("wf.json", Host.game("userOptedOut", false, "privacyPolicyStatus", false, "showPrivacyPolicy", true));
        assertTrue(Game.get().getPrivacyPolicyStatus());
        Host.store("wf.json", Host.game("userOptedOut", false, "privacyPolicyStatus", false, "showPrivacyPolicy", false));
        assertFalse(Game.get().getPrivacyPolicyStatus());
    }

    @Test
    public void spinsArePresentWhenStoredOrAFullIntervalHasPassed() throws Exception {
        // Timestamps are in seconds. With spinWheelInterval 60, read here as minutes, 30*60 = 1800
        // seconds since the last award is too soon, and 61*60 = 3660 seconds is past a full
        // interval.
        int now = (int) PSUtil.getCurrentTimestamp();
        Host.store("wf_runtime.json", "{\"spinWheelInterval\":60}", "wf.json", Host.game("numSpinsLeft", 2));
        // Two stored spins are enough on their own, even though Host.game leaves lastSpinAwarded
        // at 0.
        assertTrue(Game.get().checkIfSpinsPresent());
        Host.store("wf.json", Host.game("numSpinsLeft", 0, "lastSpinAwarded", now - 30 * 60));
        assertFalse(Game.get().checkIfSpinsPresent());
        Host.store("wf.json", Host.game("numSpinsLeft", 0, "lastSpinAwarded", now - 61 * 60));
        assertTrue(Game.get().checkIfSpinsPresent());
    }

    @Test
    public void restartTimeChangeAndGrantsAreSavedInFlags() throws Exception {
        Host.store("wf.json", Host.game());
        Game game = Game.get();
        // Each call is expected to write to wf_flags.json, which is read back below: restart and
        // time change as true, one video seen, and 50 offerwall coins.
        game.adjustForPhoneRestart();
        game.adjustForTimeChange();
        game.grantVideoCoins();
        game.grantOfferwallCoins(50);
        JSONObject flags = new JSONObject(GameSpecific.loadFromLocalStorage("wf_flags.json"));
        assertTrue(flags.getBoolean("phoneRestarted"));
        assertTrue(flags.getBoolean("changedSystemTime"));
        assertEquals(1, flags.getInt("videoSeen"));
        assertEquals(50, flags.getInt("offerwallCoins"));
    }
}
