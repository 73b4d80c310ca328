/*
 * Switches mediation to MAX through the psciMediationIsMax experiment and feeds ad unit ids and
 * consent through the Dart channel. It checks that a shown banner is tracked as viewed under its
 * loaded unit id. It then checks that a new BANNER unit id sent from Dart is loaded under that id.
 */
package in.mellavo;

import static org.junit.Assert.assertTrue;

import in.mellavo.common.max.PSMaxAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MAX banner. */
@RunWith(RobolectricTestRunner.class)
public class MaxBannerTest {
    @Test
    public void bannerShownOnceLoadedIsViewedAndANewUnitIdIsLoadedUnderThatId() throws Exception {
        Host.store("wf_experiments.json", "{\"psciMediationIsMax\":\"var1\"}");
        Host.launch(null);
        // The fourth id, bn1, is expected to be the banner's, as the max_ilrd row below shows.
        Host.dartCall("mopub", "{\"a\":\"unitsComputed\",\"adUnits\":\"[\\\"rv1\\\",\\\"it1\\\",\\\"bf1\\\",\\\"bn1\\\"]\"}");
        Host.dartCall("mopub", "{\"a\":\"updateMopubConsentStatus\",\"optedOut\":\"false\",\"optReason\":\"popup\"}");
        Host.idle(1);

        assertTrue(PSMaxAds.showPlacement("BANNER", "game", "p1"));
        Host.idle(1);
        assertTrue(Host.trackedRows().contains("\"k\":\"max_ilrd\",\"p\":\"bn1\""));
        assertTrue("the banner shown once loaded is viewed",
                Host.trackedRows().contains("\"k\":\"ad_tracking_max\",\"p\":\"banner\",\"c\":\"view\""));

        // Sending adUnitId bn2 for BANNER is expected to produce a load under bn2 within one idle
        // second.
        Host.dartCall("mopub", "{\"a\":\"updateAdUnitIdToUse\",\"adUnit\":\"{sequence:3,name:'BANNER',mopubAdType:2,"
                + "adUnitId:'bn2',trackP:'banner',trackG:'max_banner',trackC:'',psAdType:2}\"}");
        Host.idle(1);
        assertTrue("the ad loaded is the new unit's", Host.trackedRows().contains("\"k\":\"max_ilrd\",\"p\":\"bn2\""));
    }
}
