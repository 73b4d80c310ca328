/*
 * Tests the daily notification alarms end to end: each case writes a game state to wf.json, fires
 * an alarm of type 1 or 2 and reads what was posted as notification 123 and the rows tracked. The
 * rule code in each result is C plus the consecutive-login count for recent players, or L plus the
 * days since lastLogin minus one for lapsed players, so today - 3 gives L2. The last daily and
 * last sender timestamps in Flags limit how often notifications go out.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import in.mellavo.common.Friends;
import in.mellavo.common.PSUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily notification alarms and the rule table in handleDailyNotif. */
@RunWith(RobolectricTestRunner.class)
public class DailyNotifTest {
    private final int today = Util.getDayOfYear();

    /**
     * Both timestamps start at 0 so that no earlier send blocks the first alarm of a case.
     */
    @Before
    public void noRecentNotif() throws Exception {
        Host.store();
        Flags.setContext(Host.app());
        Flags.get().setLastDailyNotif(0);
        Flags.get().setLastSenderNotif(0);
    }

    /**
     * Everything is cancelled first, so notification 123 can only come from this alarm; the result
     * is null when nothing was posted.
     */
    private String sentAfter(int type, Object... game) throws Exception {
        Host.store("wf.json", Host.game(game));
        ((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Host.alarm(type);
        return Host.notification(123) == null ? null : Host.shown(Host.notification(123));
    }

    @Test
    public void dailyAlarmsAreScheduledAndDeliverTheirType() throws Exception {
        Util.setContext(Host.app());
        Util.setupDailyAlarm();
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = Shadows.shadowOf(alarms).getScheduledAlarms();
        // Each scheduled alarm carries type 1 or 2 in its info extra and repeats every day.
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Intent intent = Shadows.shadowOf(alarm.operation).getSavedIntent();
            assertTrue(intent.getStringExtra("info").matches("\\{\"type\":[12]\\}"));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }

        assertEquals("You have a free spin waiting.|null|C4|spin",
                sentAfter(1, "consecutiveLogins", 4, "lastLogin", today, "numSpinsLeft", 1));
        // The spin notification also writes showScreen 23 into wf_flags.json.
        assertEquals(23, new JSONObject(GameSpecific.loadFromLocalStorage("wf_flags.json")).getInt("showScreen"));
    }

    @Test
    public void activeUsersRotateInviteSpinAndBonus() throws Exception {
        assertEquals("Word Game|Invite friends and get 100 coins|C3|invite", sentAfter(1, "consecutiveLogins", 3, "lastLogin", today));
        // With no invitable friends loaded, the invite is tracked with the image variant and
        // no_invitable.
        assertTrue(Host.trackedRows().contains("\"k\":\"local\",\"p\":\"sent_text\",\"c\":\"C3\",\"o\":\"invite_img\",\"f\":\"1\",\"g\":\"no_invitable\""));
        // Each send records lastDailyNotif, which would block the next case for 12 hours, so it is
        // cleared between sends.
        Flags.get().setLastDailyNotif(0);
        assertNull("no spin to offer", sentAfter(2, "consecutiveLogins", 7, "lastLogin", today, "lastSpinAwarded", (int) PSUtil.getCurrentTimestamp()));
        // A bonus is offered only when lastLogin is before today, as the today - 1 on the next
        // line shows.
        assertNull("bonus waits for a user who has not played today", sentAfter(2, "consecutiveLogins", 5, "lastLogin", today));
        assertEquals("Your daily bonus is ready to collect.|null|C5|bonus", sentAfter(2, "consecutiveLogins", 5, "lastLogin", today - 1));
    }

    @Test
    public void inviteRowsShowAFriendsPictureWithoutTheGameRunning() throws Exception {
        Friends.setContext(Host.app());
        Friends.get();
        // One invitable friend is enough, and the notification text uses only the first word of
        // the name, "Ann".
        Friends.updateInvitableFriends(new JSONObject().put("data", new JSONArray().put(new JSONObject().put("name", "Ann Lee"))));
        try {
            assertEquals("Ann could use your help. Invite them and get 100 coins!|null|C6|invite",
                    sentAfter(1, "consecutiveLogins", 6, "lastLogin", today));
            assertEquals(R.layout.wtinvitefriends, Host.notification(123).bigContentView.getLayoutId());
        } finally {
            // Friends is shared static state, so it is reset even when an assertion fails.
            Friends.reset();
        }
    }

    @Test
    public void within12HoursOnlyTheFirstDaySenderNotifGoesOut() throws Exception {
        long now = PSUtil.getCurrentTimestamp();
        // A daily send an hour ago keeps this run inside the 12-hour window.
        Flags.get().setLastDailyNotif(now - 3600);
        assertNull(sentAfter(1, "consecutiveLogins", 4, "lastLogin", today, "numSpinsLeft", 1));
        assertTrue(Host.trackedRows().contains("\"k\":\"local\",\"p\":\"not_sent\",\"c\":\"4\",\"o\":\"sent_recently\""));
        // A sender notification for a day-one player still goes out inside the window, and it
        // records its own timestamp.
        assertEquals("Word Game|Invite friends and get 100 coins|C1|sender", sentAfter(2, "consecutiveLogins", 1, "lastLogin", today));
        assertTrue(Flags.get().getLastSenderNotif() >= now);
    }

    @Test
    public void lapsedUsersFollowTheLDaySchedule() throws Exception {
        assertEquals("Stuck? A free hint is waiting for you.|null|L2|hint", sentAfter(1, "lastLogin", today - 3));
        Flags.get().setLastDailyNotif(0);
        assertEquals("Come back and collect your bonus coins.|null|L3|bonus", sentAfter(1, "lastLogin", today - 4));
        Flags.get().setLastDailyNotif(0);
        assertEquals("Keep your mind sharp with a new puzzle.|null|L14|other", sentAfter(1, "lastLogin", today - 15));
        Flags.get().setLastDailyNotif(0);
        assertEquals("after day 34 a hint every 14 days", "Stuck? A free hint is waiting for you.|null|L48|hint", sentAfter(1, "lastLogin", today - 49));
        Flags.get().setLastDailyNotif(0);
        // A player away 31 days gets L30, which matches no rule and is tracked as no_match.
        assertNull(sentAfter(1, "lastLogin", today - 31));
        assertTrue(Host.trackedRows().contains("\"k\":\"local\",\"p\":\"not_sent\",\"c\":\"L30\",\"o\":\"no_match\""));
    }

    @Test
    public void levelNinetyNineGetsTheNewContentNotifOnce() throws Exception {
        Host.store("wf.json", Host.game("level", 99, "lastLogin", today));
        Host.alarm(1);
        assertEquals(R.layout.wtnewcontentshort, Host.notification(123).contentView.getLayoutId());
        assertEquals("the new content notif does not start the 12-hour window", 0, Flags.get().getLastDailyNotif());
        Host.store("wf.json", Host.game("level", 99, "lastLogin", today - 1, "consecutiveLogins", 5));
        Host.alarm(1);
        // With yesterday's login and five consecutive logins, the alarm falls back to the default
        // short layout.
        assertEquals(R.layout.wtdefshort, Host.notification(123).contentView.getLayoutId());
    }
}
