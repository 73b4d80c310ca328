/*
 * Checks the MAX interstitial retry after two failed loads of the same unit. No new request row is
 * expected after one idle second, one after three seconds, and none more after five, because the
 * later retry finds the ad already loaded.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;

import in.mellavo.common.max.PSMaxAds;
import in.mellavo.common.max.PSMaxInterstitials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MAX interstitial retry backoff. */
@RunWith(RobolectricTestRunner.class)
public class MaxRetryTest {
    @Test
    public void failedInterstitialLoadIsRetriedAfterTheBackoffOnlyWhileNotLoaded() throws Exception {
        Host.store("wf_experiments.json", "{\"psciMediationIsMax\":\"var1\"}");
        Host.launch(null);
        Host.dartCall("mopub", "{\"a\":\"unitsComputed\",\"adUnits\":\"[]\"}");
        Host.dartCall("mopub", "{\"a\":\"updateMopubConsentStatus\",\"optedOut\":\"true\",\"optReason\":\"popup\"}");
        Host.idle(1);
        // The failures below are reported against this unit's current id.
        String id = PSMaxInterstitials.getAdUnitsMap().get("INTERSTITIAL").getAdUnitId();
        String request = "\"k\":\"ad_tracking_max\",\"p\":\"interstitial\",\"c\":\"request\"";
        PSMaxAds.onAdLoadFailed(id, new com.applovin.mediation.MaxError(204, "No fill"));
        // The failure is reported twice in a row, yet the counts below expect only one retry in
        // total.
        PSMaxAds.onAdLoadFailed(id, new com.applovin.mediation.MaxError(204, "No fill"));
        // split with limit -1 gives the number of occurrences plus one. Only differences between
        // counts are compared, so the extra one cancels out.
        int before = Host.trackedRows().split(request, -1).length;
        Host.idle(1);
        assertEquals("no retry before 2 s", before, Host.trackedRows().split(request, -1).length);
        Host.idle(2);
        assertEquals("retried after 2 s", before + 1, Host.trackedRows().split(request, -1).length);
        Host.idle(2);
        assertEquals("the later retry finds the ad loaded", before + 1, Host.trackedRows().split(request, -1).length);
    }
}
