/*
 * Fires the word game's alarm receiver with broken intents and checks that each failure is tracked
 * as a not-sent local notification and that nothing is posted.
 */
package in.mellavo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import in.mellavo.word_up.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alarms without their input are tracked as not sent. */
@RunWith(RobolectricTestRunner.class)
public class AlarmErrorsTest {
    @Test
    public void alarmWithoutBundleOrTypeIsTrackedAndPostsNothing() throws Exception {
        // An intent with no info extra is tracked as bundle_missing, and info of {} has no type,
        // so it is tracked as missing_type.
        new AlarmReceiver().onReceive(Host.app(), new Intent());
        new AlarmReceiver().onReceive(Host.app(), new Intent().putExtra("info", "{}"));
        String rows = Host.trackedRows();
        assertTrue(rows.contains("\"k\":\"local\",\"p\":\"not_sent\",\"c\":\"\",\"o\":\"bundle_missing\""));
        assertTrue(rows.contains("\"k\":\"local\",\"p\":\"not_sent\",\"c\":\"\",\"o\":\"missing_type\""));
        assertNull(Host.notification(123));
    }
}
