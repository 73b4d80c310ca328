/*
 * Manages MAX rewarded videos through three maps: placement name to AdUnit, ad unit id to
 * MaxRewardedAd, and ad unit id back to placement name. Calls must run in order: setActivity,
 * initAdUnit for each unit, then init, which builds the ads and tells Flutter that setup is
 * complete. Loads go through checkAndLoad, which counts each request by psAdType until onAdLoaded
 * or onAdLoadFailed lowers the count again. The display and hide callbacks share
 * isPlacementPlaying and userRewarded, which decide whether loads are held back and whether
 * closing the video grants the reward.
 */
package in.mellavo.common.max;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxRewardedAd;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The MAX rewarded videos, the rewarded twin of PSMaxInterstitials: one MaxRewardedAd per
 * registered unit. The reward is granted when the video is hidden after onUserRewarded; a video
 * closed without it reports rewardedVideoClosed.
 */
public class PSMaxRewardedVideos {
    private static HashMap<String, MaxRewardedAd> maxRewardedAds = new HashMap<String, MaxRewardedAd>();
    private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    /**
     * Set when a video is displayed and cleared when it is hidden; while it is true, checkAndLoad
     * starts no loads.
     */
    private static boolean isPlacementPlaying = false;
    /**
     * Cleared on each display, so only an onUserRewarded call during the current video can lead to
     * a grant.
     */
    private static boolean userRewarded = false;
    private static Activity activity;
    private static int[] loadInProgressCount = new int[4];  //indexed by psAdType
    private static boolean isInitDone = false;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    public static boolean isRewardedVideoAdUnit(String adUnitId) {
        return adUnitToPlacement.containsKey(adUnitId);
    }

    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        // Gives null for an id that init or updateAdUnit never registered; the callbacks check or
        // pass on that null.
        return adUnitsMap.get(adUnitToPlacement.get(adUnitId));
    }

    private static void initAdUnitHelper(AdUnit adUnit) {
        MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnit.getAdUnitId(), activity);
        rewardedAd.setRevenueListener(GameSpecific.getActivity());
        rewardedAd.setListener(GameSpecific.getActivity());
        maxRewardedAds.put(adUnit.getAdUnitId(), rewardedAd);
    }

    /**
     * Only units added by initAdUnit before this call get an ad; updateAdUnit adds later units
     * once isInitDone is true.
     */
    public static void init() {
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            initAdUnitHelper(entry.getValue());
            adUnitToPlacement.put(entry.getValue().getAdUnitId(), entry.getValue().getName());
        }
        isInitDone = true;
        JSONObject object = PSAds.getBaseParamsForDartCall("initComplete", null);
        try {
            object.put("mType", 3);
            object.put("isPayer", AdsGameSpecific.getIsPayer());
            object.put("variant", 0);
            object.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(object.toString(), false);
    }

    public static void updateAdUnit(AdUnit adUnit) {
        // Before init, the unit is not even stored, so it must be registered through initAdUnit
        // instead.
        if (!isInitDone) return;
        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static boolean isPlacementAvailable(String placementName) {
        AdUnit adUnit = adUnitsMap.get(placementName);
        MaxRewardedAd rewardedAd = adUnit == null ? null : maxRewardedAds.get(adUnit.getAdUnitId());
        return rewardedAd != null && rewardedAd.isReady();
    }

    /**
     * Skips a unit whose video is ready or playing; otherwise counts the load as in progress and
     * requests it on the UI thread.
     */
    public static boolean checkAndLoad(final AdUnit adUnit) {
        MaxRewardedAd rewardedAd = maxRewardedAds.get(adUnit.getAdUnitId());
        // A ready video is skipped unless adLoadForced marks its placement name, which forces a
        // fresh load over it.
        if (rewardedAd == null || isPlacementPlaying || (rewardedAd.isReady() && !Boolean.TRUE.equals(AdsGameSpecific.adLoadForced.get(adUnit.getName())))) {
            Log.d("WordTrek", "max log: video: " + adUnit.getName() + ": not loading - playing or present");
            return false;
        }
        // This count is lowered only in onAdLoaded or onAdLoadFailed, so a lost callback would
        // keep getBids and loadAdForPlacement blocked for that type.
        loadInProgressCount[adUnit.getPsAdType()]++;
        PSAds.sendDebugAdTrackingWithAdUnitId(adUnit, String.valueOf(loadInProgressCount[adUnit.getPsAdType()]));
        activity.runOnUiThread(() -> {
            adUnit.setAdRequestTime();
            rewardedAd.loadAd();
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "request", "" + PSUtil.isOnline(), "" + adUnit.getRetryAttempt());
        });
        return true;
    }

    public static boolean getBids(int psAdType) {
        // psAdType 0 means every unit, but its gate checks only loadInProgressCount[0], so loads
        // of other types still in progress do not block it.
        if (psAdType < 0 || psAdType >= loadInProgressCount.length || loadInProgressCount[psAdType] > 0) {
            return false;
        }
        for (AdUnit adUnit : adUnitsMap.values()) {
            if (psAdType == 0 || adUnit.getPsAdType() == psAdType)
                checkAndLoad(adUnit);
        }
        return true;
    }

    public static void loadAdForPlacement(AdUnit adUnit) {
        int psAdType = adUnit.getPsAdType();
        // Type 0 is refused here, unlike in getBids, and nothing loads before init or while a load
        // of the same type is running.
        if (psAdType <= 0 || psAdType >= loadInProgressCount.length || !isInitDone || loadInProgressCount[psAdType] > 0) {
            return;
        }
        checkAndLoad(adUnit);
    }

    public static boolean showPlacement(final String placementName, String lastShownScreen, String puzzleInfo) {
        PSAds.screen = lastShownScreen;
        PSAds.puzzleInfo = puzzleInfo;
        if (!isPlacementAvailable(placementName)) {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnitsMap.get(placementName), "not_available", "", "");
            return false;
        }
        // The video is shown on the UI thread, and the placement name goes to MAX as the placement
        // label.
        activity.runOnUiThread(() -> maxRewardedAds.get(adUnitsMap.get(placementName).getAdUnitId()).showAd(placementName));
        return true;
    }

    public static void onAdLoaded(MaxAd ad) {
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "video", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }
        adUnit.setAdLoadTime();
        // Lowers the in-progress count for this type, so the next getBids or loadAdForPlacement
        // call can start loads again.
        loadInProgressCount[adUnit.getPsAdType()]--;
        PSAds.updatePlacementLoadStatus(true, adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load", ad.getNetworkName(), "" + adUnit.getAdTimeToLoad());
        adUnit.resetRetryAttempt();
    }

    /**
     * Retries with the same backoff as interstitials: 2 to the power of the attempt, at most 64 s.
     */
    public static void onAdLoadFailed(String adUnitId, MaxError error) {
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "video", "fail", "ad_unit_null", "", "", "", "");
            return;
        }
        loadInProgressCount[adUnit.getPsAdType()]--;
        PSAds.updatePlacementLoadStatus(false, adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", error.getMessage(), "" + adUnit.getAdTimeToLoad());
        adUnit.incRetryAttempt();
        // Attempts are capped at 6 before the power is taken: attempt 1 waits 2 s, attempt 3 waits
        // 8 s, attempt 6 and later wait 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
        // The Handler uses the looper of the thread that called this method. The retry calls
        // checkAndLoad directly, so it skips the type gate in getBids.
        new Handler().postDelayed(() -> checkAndLoad(adUnit), delayMillis);
    }

    public static void onAdDisplayed(MaxAd ad) {
        isPlacementPlaying = true;
        // A reward left over from an earlier video cannot carry over into this one.
        userRewarded = false;
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        PSAds.updateForAdView(adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "view", "" + PSUtil.isOnline(), adUnit == null ? "" : "" + adUnit.getAdTimeToShow());
    }

    public static void onAdDisplayFailed(MaxAd ad, MaxError error) {
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "view_fail", error.getMessage(), "");
        // isPlacementPlaying was never set for a failed display, so this reload is not blocked by
        // it.
        if (adUnit != null) checkAndLoad(adUnit);
    }

    public static void onRewardedVideoStarted(MaxAd ad) {
        AdsGameSpecific.onRewardedAdStarted();
    }

    public static void onRewardedVideoCompleted(MaxAd ad) {
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ad.getAdUnitId()), "video_completed", "", "");
    }

    public static void onUserRewarded(MaxAd ad, MaxReward reward) {
        userRewarded = true;
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ad.getAdUnitId()), "grant_approved", "", "");
    }

    public static void onAdHidden(MaxAd ad) {
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        PSAds.updatePlacementStatus(true, 3, adUnit);
        // Cleared before the reload below; otherwise checkAndLoad would refuse to load while the
        // video counted as playing.
        isPlacementPlaying = false;
        AdsGameSpecific.setIsRewardedVideoAdRunning(false);
        if (userRewarded) {
            // Reset before granting, so a second hide callback for the same video reports a close
            // instead of granting the reward twice.
            userRewarded = false;
            AdsGameSpecific.grantVideoReward();
        } else {
            AdsGameSpecific.rewardedVideoClosed();
        }
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "close", ad.getCreativeId(), ad.getNetworkName());
        if (adUnit != null) checkAndLoad(adUnit);
    }

    public static void onAdClicked(MaxAd ad) {
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        PSAds.updateForAdClick(adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "click", ad.getCreativeId(), ad.getNetworkName());
    }

    public static void onAdExpanded(MaxAd ad) {
    }

    public static void onAdCollapsed(MaxAd ad) {
    }
}
