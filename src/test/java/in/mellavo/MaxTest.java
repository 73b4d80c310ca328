/*
 * Drives the MAX ad path from start to reward: the stored experiment and runtime config select MAX
 * mediation, and the script side reports its ad units and then the consent answer. The units only
 * start after both have arrived; the unit list alone must leave them stopped. A rewarded video on
 * the second video placement is then loaded, shown and rewarded, and its impression is tracked.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.mellavo.common.PSAds;
import in.mellavo.common.max.PSMaxAds;
import in.mellavo.common.max.PSMaxRewardedVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppLovin MAX mediation, chosen by the psciMediationIsMax experiment. */
@RunWith(RobolectricTestRunner.class)
public class MaxTest {
    @Test
    public void maxUnitsStartAfterDartUnitsAndConsentAndPlayARewardedVideo() throws Exception {
        // The var1 branch of the experiment turns MAX on, and psciMaxRv2 set to 1 is stored
        // alongside it; the VIDEO_2 placement is later expected to use the fifth listed unit, rv2.
        Host.store("wf_experiments.json", "{\"psciMediationIsMax\":\"var1\"}",
                "wf_runtime.json", "{\"rawRuntime\":{\"psciMaxRv2\":1}}");
        Host.launch(null);
        Util.setInitJSComplete(true);
        assertTrue(PSAds.isMaxMediation());

        // adUnits is itself a JSON string inside the message, so its quotes are escaped twice; the
        // five ids, in order, are rv1, it1, bf1, bn1 and rv2.
        assertEquals("[true]", Host.dartCall("mopub", "{\"a\":\"unitsComputed\",\"adUnits\":\"[\\\"rv1\\\",\\\"it1\\\",\\\"bf1\\\",\\\"bn1\\\",\\\"rv2\\\"]\"}"));
        assertFalse("no unit starts before consent is answered", PSMaxAds.adUnitsInitDone);
        // Consent is sent as not opted out, with popup as its reason; the started units are only
        // checked after an idle step.
        assertEquals("[true]", Host.dartCall("mopub", "{\"a\":\"updateMopubConsentStatus\",\"optedOut\":\"false\",\"optReason\":\"popup\"}"));
        Host.idle(1);
        assertTrue(PSMaxAds.adUnitsInitDone);
        // An initComplete message, with isTablet false, is expected for each mType from 1 to 3.
        for (int type = 1; type <= 3; type++) {
            String initComplete = "\"action\":\"initComplete\",\"isTablet\":false,\"mType\":" + type;
            assertTrue(Host.toDart().stream().anyMatch(m -> m.contains(initComplete)));
        }
        assertEquals("rv2", PSMaxRewardedVideos.getAdUnitsMap().get("VIDEO_2").getAdUnitId());

        assertEquals("[true]", Host.dartCall("mopub", "{\"a\":\"loadPSAdType\",\"mType\":\"3\",\"pType\":\"3\"}"));
        Host.idle(1);
        assertTrue(PSMaxAds.isPlacementAvailable("VIDEO_2"));
        assertTrue(PSMaxAds.showPlacement("VIDEO_2", "game", "p1"));
        assertTrue(AdsGameSpecific.getIsRewardedVideoAdRunning());
        // The reward call, with an empty argument, and the max_ilrd row are only looked for after
        // idling 31, not right after the show.
        Host.idle(31);
        assertTrue(Host.scripts().contains("adsObj.grantVideoReward('')"));
        assertTrue(Host.trackedRows().contains("\"k\":\"max_ilrd\""));
    }
}
