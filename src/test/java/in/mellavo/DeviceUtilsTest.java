/*
 * Launches the app under Robolectric and checks each PSUtil device helper against values set
 * through the framework shadows. It then checks the Adjust attribution handed to the script and
 * the tablet test on a large screen.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.adjust.sdk.Adjust;

import in.mellavo.common.PSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The device and app utilities the game script calls. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    @Test
    public void eachUtilityGivesTheDevicesAnswer() throws Exception {
        Host.launch(null);
        PSUtil.showAlert("Update", "A new version is ready");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("A new version is ready", shadowOf(alert).getMessage().toString());
        PSUtil.showMessage("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        assertTrue(PSUtil.isAppInstalled(Host.app().getPackageName()));
        // Only the app's own package is installed, so another package is reported missing and
        // cannot be launched.
        assertFalse(PSUtil.isAppInstalled("com.example.other"));
        assertFalse(PSUtil.launchAnotherGame("com.example.other"));

        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(PSUtil.isSoundPlayable());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Vibrate mode makes sound unplayable, while the default ringer mode allows it.
        assertFalse(PSUtil.isSoundPlayable());
        shadowOf((BatteryManager) Host.app().getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        // The battery level is the capacity property the shadow reports, which is 57 here.
        assertEquals(57, PSUtil.getBatteryLevel());
        shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        assertEquals("in", PSUtil.getCountry());

        // Version code 1 and version name 1.0 are those of the test build.
        assertEquals(1, PSUtil.getVersionCode());
        assertEquals("1.0", PSUtil.getBuildVersion());
        assertEquals(Build.MODEL, PSUtil.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, PSUtil.getOsVersion());
        assertTrue(PSUtil.isOnline());
        assertEquals(Adjust.getAdid(), PSUtil.getAdjustId());

        // JS init is marked complete before the attribution call, which should then send a
        // setAdjustUserAttribution script carrying the organic tracker token.
        Util.setInitJSComplete(true);
        PSUtil.setAdjustUserAttribution(Adjust.getAttribution());
        assertTrue(Host.scripts().stream().anyMatch(s -> s.startsWith("psUtilObj.setAdjustUserAttribution('{\"trackerToken\":\"Organic\"")));
        // The getter returns the same JSON string that the converter builds from the current
        // attribution.
        assertEquals(PSUtil.getAdjustUserAttributionInJsonString(Adjust.getAttribution()), PSUtil.getAdjustUserAttribution());
    }

    /** 470 x 950 px at 160 dpi is 2.94 x 5.94 inches, a 6.6 inch diagonal. */
    @Test
    @Config(qualifiers = "w470dp-h950dp-mdpi")
    public void aScreenOverFivePointSevenInchesIsATablet() {
        Host.launch(null);
        assertTrue(PSUtil.isTablet());
    }
}
