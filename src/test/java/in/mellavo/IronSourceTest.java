/*
 * Exercises the default ironSource ad path on a launched game. It covers unit registration and
 * Dart actions on the mopub method, rewarded video grants, interstitial load retries, banner
 * display and tracking, consent changes from Dart, and the error text used in tracking. Ad
 * requests are counted in the rows Host.trackedRows saves and reads. Time moves only through
 * Host.idle on the main looper, so every expected delay is measured in idle seconds after a given
 * call.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;

import in.mellavo.common.ironSource.PSIronSourceAds;
import in.mellavo.common.ironSource.PSIronSourceBanners;
import in.mellavo.common.ironSource.PSIronSourceInterstitials;
import in.mellavo.common.ironSource.PSIronSourceRewardedVideos;

import java.util.Collections;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ironSource mediation, the default. */
@RunWith(RobolectricTestRunner.class)
public class IronSourceTest {
    /**
     * Counts the occurrences of part in text. Splitting on the quoted part with limit -1 keeps
     * trailing empty pieces, so splitting "a,b," on "," gives three pieces and a count of two.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void unitsAreRegisteredAndDartActionsGetTheUnitTheySendBack() throws Exception {
        Host.launch(null);
        // The VIDEO_1 unit's JSON is sent back the way Dart would send it, and the reply comes as
        // a JSON array envelope.
        String unit = PSIronSourceRewardedVideos.getAdUnitsMap().get("VIDEO_1").getJSONObject().toString();
        String call = new JSONObject().put("a", "isPlacementAvailable").put("adUnit", unit).toString();
        assertEquals("[true]", Host.dartCall("mopub", call));

        // The ids are matched to units by position: r1 goes to VIDEO_1 and b1 to BANNER.
        Host.dartCall("mopub", new JSONObject().put("a", "unitsComputed").put("adUnits", "[\"r1\",\"i1\",\"b1\"]").toString());
        assertEquals("r1", PSIronSourceRewardedVideos.getAdUnitsMap().get("VIDEO_1").getAdUnitId());
        assertEquals("b1", PSIronSourceBanners.getAdUnitsMap().get("BANNER").getAdUnitId());

        // Looking up the banner unit must not add it to the rewarded map, which is expected to
        // hold only VIDEO_1.
        PSIronSourceAds.getAdUnitForPlacementName("BANNER");
        assertEquals("interstitial and banner units stay out of the rewarded map",
                Collections.singleton("VIDEO_1"), PSIronSourceRewardedVideos.getAdUnitsMap().keySet());
    }

    @Test
    public void rewardedVideoIsGrantedOnlyWhenRewardedAfterFiveWatchedSeconds() throws Exception {
        Host.launch(null);
        Util.setInitJSComplete(true);
        assertTrue(PSIronSourceAds.showPlacement("VIDEO_1", "game", "p1"));
        // Moving the start time back 10 seconds gives a watch of at least ten seconds when the
        // video closes during the idle time. That is over the five seconds a grant needs.
        PSIronSourceRewardedVideos.videoStartedTime -= 10;
        Host.idle(31);
        assertTrue(Host.scripts().contains("adsObj.grantVideoReward('')"));

        // Clears the script log so the second video's calls are checked on their own.
        Host.scripts().clear();
        assertTrue(PSIronSourceAds.showPlacement("VIDEO_1", "game", "p2"));
        // Moving the start time back only 3 seconds keeps the watch under five, so the close
        // reaches the script without a grant.
        PSIronSourceRewardedVideos.videoStartedTime -= 3;
        Host.idle(31);
        assertFalse(Host.scripts().contains("adsObj.grantVideoReward('')"));
        assertTrue(Host.scripts().contains("adsObj.rewardedVideoClosed('')"));
    }

    @Test
    public void failedInterstitialLoadIsRetriedAfterTheBackoff() throws Exception {
        // The experiment value is stored before launch, so it is already present when the activity
        // starts.
        Host.store("wf_experiments.json", "{\"psciRenderRateInterstitials\":\"1\"}");
        Host.launch(null);
        assertTrue(PSIronSourceAds.showPlacement("INTERSTITIAL", "game", "p1"));
        Host.idle(6);
        String request = "\"k\":\"ad_tracking_is\",\"p\":\"interstitial\",\"c\":\"request\"";
        // The baseline count of interstitial request rows, taken after the first load has had six
        // idle seconds.
        int requests = count(Host.trackedRows(), request);

        // A no-fill failure is expected to bring no new request within 1 idle second and one more
        // by 3 seconds. The retried load then leaves the placement available.
        PSIronSourceInterstitials.onFailed(new IronSourceError(509, "No fill"));
        Host.idle(1);
        assertEquals(requests, count(Host.trackedRows(), request));
        Host.idle(2);
        assertEquals(requests + 1, count(Host.trackedRows(), request));
        assertTrue(PSIronSourceInterstitials.isPlacementAvailable("INTERSTITIAL"));
    }

    @Test
    public void oneSdkInterstitialLoadEndsTheRequestOfEveryUnitThatAskedForIt() throws Exception {
        Host.store("wf_experiments.json", "{\"psciRenderRateInterstitials\":\"1\"}");
        Host.launch(null);
        // Registers a unit named RV_BACKFILL with psAdType 3 and adUnitId i3 through Dart, so a
        // second ad type also asks for an interstitial.
        String backfill = "{sequence:3,name:'RV_BACKFILL',mopubAdType:1,adUnitId:'i3',trackP:'w2e',trackG:'g',trackC:'',psAdType:3}";
        Host.dartCall("mopub", new JSONObject().put("a", "updateAdUnitIdToUse").put("adUnit", backfill).toString());
        assertTrue(PSIronSourceAds.showPlacement("INTERSTITIAL", "game", "p1"));
        Host.idle(6);
        // getBids is checked per psAdType. Type 3 is expected to be true one second later without
        // a load of its own.
        assertTrue(PSIronSourceInterstitials.getBids(0));
        Host.idle(1);
        assertTrue("the SDK's one load also ended the rewarded-type unit's request", PSIronSourceInterstitials.getBids(3));
    }

    @Test
    public void closingAnInterstitialUnderAWordVariantStillAsksForTheNextOne() throws Exception {
        // The render-rate experiment here holds the word value var1, not a number.
        Host.store("wf_experiments.json", "{\"psciRenderRateInterstitials\":\"var1\"}");
        Host.launch(null);
        assertTrue(PSIronSourceAds.showPlacement("INTERSTITIAL", "game", "p1"));
        String request = "\"k\":\"ad_tracking_is\",\"p\":\"interstitial\",\"c\":\"request\"";
        int requests = count(Host.trackedRows(), request);
        // During the six idle seconds the shown interstitial is expected to close, and exactly one
        // new request row to appear.
        Host.idle(6);
        assertEquals(requests + 1, count(Host.trackedRows(), request));
    }

    @Test
    public void bannerShowsOnceLoadedHidesAndItsImpressionIsTracked() throws Exception {
        AppActivity activity = Host.launch(null).get();
        assertTrue(PSIronSourceAds.showPlacement("BANNER", "game", "p1"));
        Host.idle(1);
        // The banner holder is the first child of the activity's frame layout, and the banner
        // layout is the holder's first child.
        ViewGroup holder = (ViewGroup) activity.getmFrameLayout().getChildAt(0);
        IronSourceBannerLayout banner = (IronSourceBannerLayout) holder.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue("the banner shown once loaded is viewed", Host.trackedRows().contains("\"k\":\"ad_tracking_is\",\"p\":\"banner\",\"c\":\"view\""));
        // A row under the ironsource_ilrd key is also expected once the banner loads.
        assertTrue(Host.trackedRows().contains("\"k\":\"ironsource_ilrd\""));

        // Hiding is checked on the same banner view, which is expected to turn GONE.
        assertTrue(PSIronSourceAds.hidePlacement("BANNER", "menu", "p1"));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void optOutFromDartRevokesConsentAndTellsTheGame() throws Exception {
        Host.launch(null);
        Util.setInitJSComplete(true);
        // optedOut arrives as the string "true". The game is told consent 0, and it gets the
        // user's choice as 1 plus the reason. After one idle second, Dart is sent
        // updateConsentStatus false.
        String reply = Host.dartCall("mopub", "{\"a\":\"updateMopubConsentStatus\",\"optedOut\":\"true\",\"optReason\":\"banner\"}");
        assertEquals("[true]", reply);
        assertTrue(Host.scripts().contains("psPrivacyObj.setCurrentConsentStatus('0')"));
        assertTrue(Host.scripts().contains("psPrivacyObj.updateUserChosenConsentStatusToGame('1:banner')"));
        Host.idle(1);
        assertTrue(Host.toDart().stream().anyMatch(m -> m.contains("\"action\":\"updateConsentStatus\",\"status\":\"false\"")));
    }

    @Test
    public void errorTextIsCutAtFiftyCharacters() {
        // The error string is the code, " : ", then the message. An 80-character message is cut so
        // the whole string is 50 characters long.
        assertEquals("1 : ok", PSIronSourceAds.getErrorStringForTracking(new IronSourceError(1, "ok")));
        assertEquals(50, PSIronSourceAds.getErrorStringForTracking(new IronSourceError(1, "x".repeat(80))).length());
    }
}
