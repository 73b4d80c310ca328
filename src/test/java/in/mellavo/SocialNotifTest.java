/*
 * Drives the alarm receiver's social request handling with three request lists, in order. An empty
 * list first shows a pseudo social notif, and a second empty list is held back by the weekly limit
 * and falls back to the daily notif. A list with requests then shows a notif naming one sender,
 * with a count of the rest. Each step reads notification 123.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.mellavo.word_up.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Social request notifications. */
@RunWith(RobolectricTestRunner.class)
public class SocialNotifTest {
    @Test
    public void withoutRequestsAPseudoNotifAtMostWeeklyElseTheDailyNotifAndOpenRequestsNameASender() throws Exception {
        Host.store("wf.json", Host.game());
        AlarmReceiver receiver = Host.alarm(3);
        receiver.socialNotifRequest("{type:'api',apiId:3,requests:[]}");
        String pseudo = Host.shown(Host.notification(123));
        // The pattern allows either 2 or 3 friends, so the count is not fixed; the shown text is
        // four fields joined by |.
        assertTrue(pseudo, pseudo.matches("Word Game\\|[23] friends are waiting to send you coins\\.\\|pseudo_social\\|request"));

        receiver.socialNotifRequest("{type:'api',apiId:3,requests:[]}");
        // The same pseudo text shows again, so the second empty list did not post a new notif.
        assertEquals("the pseudo notif waits a week", pseudo, Host.shown(Host.notification(123)));
        assertTrue(Host.trackedRows().contains("\"k\":\"social\",\"p\":\"not_sent\",\"c\":\"social\",\"o\":\"req_abs_date_diff\""));
        assertTrue("then the daily notif is tried", Host.trackedRows().contains("\"o\":\"sent_recently\""));

        // Four requests: three of type 2 and one of type 6, from Cy.
        receiver.socialNotifRequest("{type:'api',apiId:3,requests:[{type:2,from:{name:'Ann Lee',id:'1'}},"
                + "{type:2,from:{name:'Bob Ray',id:'2'}},{type:6,from:{name:'Cy Doe',id:'3'}},{type:2,from:{name:'Di Fox',id:'4'}}]}");
        String social = Host.shown(Host.notification(123));
        // Cy, the type 6 sender, is outside the pattern, and "2 others" is the three type-2
        // senders less the one named, so only type-2 requests are named and counted.
        assertTrue(social, social.matches("(Ann|Bob|Di) and 2 others have sent you coins\\. Collect them now!\\|null\\|social\\|request"));
        assertTrue(Host.trackedRows().contains("\"k\":\"social\",\"p\":\"sent\",\"c\":\"social\",\"o\":\"request\""));
    }
}
