/*
 * Launches the app with organic attribution and checks the ad_ keys in the common tracking
 * parameters, the Firebase user property and the Adjust session row. It then opens an Adjust deep
 * link and checks that the attribution is replaced and passed to the script.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.common.MellaVoParams;
import in.mellavo.common.PSUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adjust attribution and sessions reach the tracking parameters. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    @Test
    public void attributionFillsTheAdKeysAndADeepLinkReattributes() throws Exception {
        Host.launch(null);
        // The test reads this map again after the deep link, so it expects the parameters to be
        // updated in place.
        Map<String, String> params = MellaVoParams.getInstance().getPsCommonParameters().getParameters();
        assertEquals("Organic", params.get("ad_network"));
        assertEquals("Organic|Organic", params.get("ad_trackerName"));
        assertTrue("an organic install has no campaign", params.containsKey("ad_campaign") && params.get("ad_campaign") == null);
        assertTrue(params.get("ad_sessionData").contains("\"trackerToken\":\"Organic\""));
        // The install session id reuses the Singular device id.
        assertEquals(MellaVoParams.getInstance().singularDeviceId, params.get("install_session_id"));
        assertEquals("Organic", FirebaseAnalytics.getInstance(Host.app()).userProperties.get("ad_network"));
        assertTrue(Host.trackedRows().contains("\"k\":\"pii_debug_adjust\",\"p\":\"session_success\",\"c\":\"Session tracked\""));

        Util.setInitJSComplete(true);
        // The adjust_tracker and adjust_campaign values in the link's query become the new tracker
        // and campaign.
        PSUtil.handleNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wordgame://open?adjust_tracker=abc12&adjust_campaign=spring")));
        assertEquals("spring", params.get("ad_campaign"));
        assertEquals("abc12|abc12", params.get("ad_trackerName"));
        assertTrue(Host.scripts().stream().anyMatch(js -> js.startsWith("psUtilObj.setAdjustUserAttribution(") && js.contains("\"trackerToken\":\"abc12\"")));
    }
}
