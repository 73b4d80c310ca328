/*
 * Keeps one AppLovin MAX interstitial ad object per configured ad unit, in static maps keyed by ad
 * unit id and by placement name. Callers register units with initAdUnit and set the activity, then
 * call init, which builds the ad objects and tells the Flutter side. Loads go from getBids, load
 * or loadAdForPlacement into checkAndLoad, which counts a pending load per ad type and starts it
 * on the UI thread. The callback methods map the reported ad unit id back to its AdUnit, settle
 * that count, send tracking events and schedule retries or new bids. showPlacement shows a ready
 * ad by placement name.
 */
package in.mellavo.common.max;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PSMaxInterstitials {
    /**
     * Ad objects keyed by ad unit id; initAdUnitHelper replaces the entry each time it runs for
     * that id.
     */
    private static HashMap<String, MaxInterstitialAd> maxInterstitials = new HashMap<String, MaxInterstitialAd>();
    /**
     * Keyed by placement name; a true value makes checkAndLoad rebuild the ad object before
     * loading, and initAdUnitHelper sets it back to false.
     */
    private static HashMap<String, Boolean> updateInterstitials = new HashMap<String, Boolean>();
    /**
     * Reverse lookup from ad unit id to placement name, filled only by init and updateAdUnit, so a
     * unit added with initAdUnit alone is not recognised by the callbacks or isInterstitialAdUnit.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    private static boolean isPlacementPlaying = false; //any of the ad objects playing
    private static String keywords = null;
    private static Activity activity;
    /**
     * Loads started by checkAndLoad and not yet answered by onAdLoaded or onAdLoadFailed, one slot
     * per psAdType; with length 4, a psAdType outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] loadInProgressCount = new int[4];  //indexed by psAdType (1: interstitial, 3: reward video)
    private static Map<String, Object> localExtras = null;
    /**
     * Set by init; loadAdForPlacement and updateAdUnit do nothing while it is false.
     */
    private static boolean isInitDone = false;

    /**
     * Sums every slot, so counts {0, 1, 0, 2} give 3; getBids uses it when adType 0 asks for all
     * types.
     */
    private static int getTotalLoadInProgress() {
        int totalLoadInProgress = 0;
        for (int i = 0; i < loadInProgressCount.length; i++) {
            totalLoadInProgress += loadInProgressCount[i];
        }
        return totalLoadInProgress;
    }

    /**
     * The ad object for this unit must already exist, which init or updateAdUnit ensures;
     * otherwise the lookup yields null and isReady throws. Returns false without counting anything
     * when an ad is ready and no reload is forced.
     */
    public static boolean checkAndLoad(final AdUnit adUnit) {
        Log.d("WordTrek", "max log: interstitial: " + adUnit.getName() + ": is loading " + adUnit.getAdUnitId());
        if (maxInterstitials.get(adUnit.getAdUnitId()).isReady() && !AdsGameSpecific.adLoadForced.get(adUnit.getName())) {
            //skip when an ad is already ready and no reload is forced
            Log.d("WordTrek", "max log: interstitial: " + adUnit.getName() + ": not loading - playing or present: - " +  getIsPlacementPlaying());
            return false;
        }

        // The count rises on the calling thread before the UI-thread post, so a second getBids
        // made before loadAd runs already sees this load as pending.
        loadInProgressCount[adUnit.getPsAdType()]++;
        PSAds.sendDebugAdTrackingWithAdUnitId(adUnit, String.valueOf(loadInProgressCount[adUnit.getPsAdType()]));

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = adUnit.getName();
                // recreate the ad object when an update was requested for this placement
                if (updateInterstitials.containsKey(name) && updateInterstitials.get(name).booleanValue()) {
                    // This replaces the map entry, so the lookup on the next line must come after
                    // it to load the new object.
                    initAdUnitHelper(adUnit);
                }
                MaxInterstitialAd interstitialAd = maxInterstitials.get(adUnit.getAdUnitId());
                adUnit.setAdRequestTime();
                interstitialAd.loadAd();
                Log.d("WordTrek", "max log: interstitial: " + adUnit.getName() + ": request interstitial");
                PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "request", "" + PSUtil.isOnline(), "" + adUnit.getRetryAttempt());
            }
        });
        return true;
    }

    /**
     * Two map lookups; an unknown id gives a null placement name, and adUnitsMap.get(null) then
     * returns null rather than throwing.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        AdUnit returnAdUnit = null;
        try {
            String placementName = adUnitToPlacement.get(adUnitId);
            returnAdUnit = adUnitsMap.get(placementName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnAdUnit;
    }

    /**
     * Finds the ad unit by scanning the ad objects with equals, then resolving the matching id
     * through getAdUnitForAdUnitId.
     */
    private static AdUnit getAdUnitForInterstitial(MaxInterstitialAd ad) {
        AdUnit returnAdUnit = null;
        try {
            for (Map.Entry<String, MaxInterstitialAd> entry : maxInterstitials.entrySet()) {
                if (entry.getValue().equals(ad)) {
                    returnAdUnit = getAdUnitForAdUnitId(entry.getKey());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnAdUnit;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * adType 0 means every type and is refused while any load is pending. Other types are refused
     * only by their own slot. With counts {0, 0, 0, 1}, getBids(1) loads, while getBids(0) and
     * getBids(3) both return false.
     */
    public static boolean getBids(int adType) {
        int totalLoadInProgress = getTotalLoadInProgress();
        if (adType == 0 && totalLoadInProgress > 0) {
            Log.i("WordTrek", "max log: interstitial: load already in progress:" + totalLoadInProgress);
            return false;
        }
        if (loadInProgressCount[adType] > 0) {
            Log.i("WordTrek", "max log: interstitial: load already in progress - for psAdType:" + adType + " - " + loadInProgressCount[adType]);
            return false;
        }
        load(adType);
        return true;
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    /**
     * For an unknown placement, adUnitsMap gives null and getAdUnitId throws; the catch turns that
     * into a null result.
     */
    private static MaxInterstitialAd getObjectForPlacementName(String placementName) {
        MaxInterstitialAd adObject = null;
        try {
            AdUnit adUnit = adUnitsMap.get(placementName);
            adObject = maxInterstitials.get(adUnit.getAdUnitId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adObject;
    }

    public static void init() {
        // Only units registered before this call get ad objects here; later units need
        // updateAdUnit.
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            initAdUnitHelper(adUnit);
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }
        isInitDone = true;
        JSONObject object = PSAds.getBaseParamsForDartCall("initComplete", null);
        try {
            //notify flutter that interstitial init is complete
            object.put("mType", 1);
            object.put("isPayer", AdsGameSpecific.getIsPayer());
            // A non-numeric variant makes parseInt throw, so the empty catch skips
            // adExpiryVariant, but the message is still sent.
            object.put("variant", Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials")));
            object.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(object.toString(), false);
    }

    public static void initAdUnit(AdUnit adUnit) {
        // Only records the unit; no ad object exists until init or updateAdUnit runs.
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    private static void initAdUnitHelper(AdUnit adUnit) {
        // Both listeners are the game activity, so SDK events reach that object and not this class
        // directly.
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnit.getAdUnitId(), activity);
        interstitialAd.setRevenueListener(GameSpecific.getActivity());
        interstitialAd.setListener(GameSpecific.getActivity());
        maxInterstitials.put(adUnit.getAdUnitId(), interstitialAd);
        updateInterstitials.put(adUnit.getName(), false);
    }

    public static boolean isInterstitialAdUnit(String adUnitId) {
        return adUnitToPlacement.containsKey(adUnitId);
    }

    public static boolean isPlacementAvailable(String placementName) {
        // False when the placement is unknown or its ad has not finished loading.
        MaxInterstitialAd adObject = getObjectForPlacementName(placementName);
        if (adObject != null) {
            return adObject.isReady();
        }
        return false;
    }


    public static void load(int adType) {
        // For adType 0 only slot 0 is checked here, not the total; getBids adds the total check.
        // Each matching unit still goes through checkAndLoad, which skips units whose ad is
        // already ready.
        if (loadInProgressCount[adType] > 0) {
            Log.i("WordTrek", "max log: interstitial: in load fn - load already in progress:" + loadInProgressCount[adType]);
            return;
        }
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (adType == 0 || adUnit.getPsAdType() == adType)
                checkAndLoad(adUnit);
        }
    }

    public static void loadAdForPlacement(AdUnit adUnit) {
        int psAdType = adUnit.getPsAdType();
        // Accepts psAdType 1 to 3 only, so slot 0 is never counted through this path.
        if (psAdType <= 0 || psAdType >= loadInProgressCount.length) {
            return;
        }
        if (isInitDone == false) {
            return;
        }
        if (loadInProgressCount[psAdType] > 0) {
            return;
        }
        checkAndLoad(adUnit);
    }

    public static void onAdClicked(MaxAd ad) {
        Log.d("WordTrek", "max log: interstitial: " + ad.getPlacement() + ": onAdClicked");
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        PSAds.updateForAdClick(adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "click", ad.getCreativeId(), ad.getNetworkName());
    }

    public static void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("WordTrek", "max log: interstitial: " + ad.getPlacement() + ": onAdDisplayFailed");
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        // The error text is cut to its first 50 characters; an 80-character message sends
        // characters 0 to 49.
        PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(ad.getAdUnitId()), "view_fail", "" + error.toString().substring(0, Math.min(error.toString().length(), 50)), "" + adUnit.getAdTimeToShow());
        // Requests a fresh load of the same unit right away; checkAndLoad still skips it if the ad
        // stays ready and no reload is forced.
        checkAndLoad(adUnit);
    }

    public static void onAdDisplayed(MaxAd ad) {
        Log.d("WordTrek", "max log: interstitial: " + ad.getPlacement() + ": onAdDisplayed, network " + ad.getNetworkName());

        //only one interstitial or video plays at a time; onAdHidden sets this back to false
        isPlacementPlaying = true;
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        PSAds.updateForAdView(adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "view", "" + (PSUtil.isOnline() == true), "" + adUnit.getAdTimeToShow());
    }

    public static void onAdHidden(MaxAd ad) {
        Log.d("WordTrek", "max log: interstitial: " + ad.getPlacement() + ": onAdHidden");
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        PSAds.updatePlacementStatus(true, 1, adUnit);
        // The playing flag is cleared before the reward or dismiss handlers run, so those handlers
        // already see no ad playing.
        isPlacementPlaying = false;

        if (adUnit == null) {
            //no ad unit found: grant the video reward anyway
            AdsGameSpecific.grantVideoReward();
            return;
        }
        // psAdType 3 grants the video reward and 1 reports a dismissal; any other type does
        // neither.
        if (adUnit.getPsAdType() == 3) {
            AdsGameSpecific.grantVideoReward();
        } else if (adUnit.getPsAdType() == 1) {
            AdsGameSpecific.interstitialAdDismiss();
        }
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "close", ad.getCreativeId(), ad.getNetworkName());

        // The next round of bids is requested here only in experiment variant 0. In other variants
        // reloading is left to other callers. A variant that is not a number counts as 0, as a
        // missing one does.
        int adRenderRate = 0;
        try {
            adRenderRate = Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials"));
        } catch (NumberFormatException e) {
        }
        if (adRenderRate == 0) {
            // Passing the unit's own type reloads only that type, and only if no load of it is
            // pending.
            getBids(adUnit.getPsAdType());
        }
    }

    public static void onAdLoadFailed(String adUnitId, MaxError error) {
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        // An unknown id is only counted as a debug event and leaves every pending count unchanged.
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "interstitial", "fail", "ad_unit_null", "", "", "", "");
            return;
        }
        // Pairs with the increment in checkAndLoad; the retry below goes through checkAndLoad
        // again and counts a new load.
        loadInProgressCount[adUnit.getPsAdType()]--;
        // Interstitial ad failed to load
        // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
        Log.i("WordTrek", "max log: interstitial: " + adUnit.getName() + ": interstitial failed to load:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + error);
        PSAds.updatePlacementLoadStatus(false, adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", error.toString().substring(0, Math.min(error.toString().length(), 50)), "" + adUnit.getAdTimeToLoad());

        adUnit.incRetryAttempt();
        // The attempt count becomes the exponent, capped at 6: attempt 1 waits 2000 ms, attempt 3
        // waits 8000 ms, and attempt 10 waits as long as attempt 6.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
        Log.d("WordTrek", "max log: interstitial: " + adUnit.getName() + ": load failure, retry after: " + delayMillis + " " + adUnit.getRetryAttempt());

        // A Handler made with no argument uses the current thread's Looper, so this callback must
        // run on a thread that has one.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                checkAndLoad(adUnit);
            }
        }, delayMillis);
    }

    public static void onAdLoaded(MaxAd ad) {
        // Interstitial ad load callback
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }
        adUnit.setAdLoadTime();
        // Settles the count from checkAndLoad before checking readiness, so a load that reports
        // success without a ready ad still frees its slot.
        loadInProgressCount[adUnit.getPsAdType()]--;
        Log.i("WordTrek", "max log: interstitial: " + adUnit.getName() + ": is loaded:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + adUnit.getAdUnitId());
        Boolean isReady = maxInterstitials.get(adUnit.getAdUnitId()).isReady();
        String adStatus;
        if (isReady == true) {
            adStatus = "load";
        } else {
            adStatus = "load_s_fail";
            //the load callback can fire although the ad is not ready
            Log.d("WordTrek", "max log: interstitial: " + adUnit.getName() + ": is loaded: fail" + ad.getNetworkName() + " - " + adUnit.getAdUnitId());
        }
        PSAds.updatePlacementLoadStatus(isReady, adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, adStatus, ad.getNetworkName(), "" + adUnit.getAdTimeToLoad());
        // Resetting here makes the next failure start again at the shortest retry delay.
        adUnit.resetRetryAttempt();
    }

    public static void resetRetryCount() {
        JSONObject object = PSAds.getBaseParamsForDartCall("resetRetryCount", null);
        try {
            //tell flutter to reset the retry count for interstitials
            object.put("mType", 1);
        } catch (Exception e) {
        }

        FlutterBridge.sendDataToFlutterModule(object.toString(), false);
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void setKeywords(String keys) {
        keywords = keys;
    }

    public static void setLocalExtras(Map<String, Object> maxLocalExtras) {
        localExtras = maxLocalExtras;
    }

    public static boolean showPlacement(final String placementName, String lastShownScreen, String puzzleInfo) {
        // The shared screen and puzzle info are set even when no ad is shown.
        PSAds.screen = lastShownScreen;
        PSAds.puzzleInfo = puzzleInfo;
        if (isPlacementAvailable(placementName)) {
            Log.d("WordTrek", "max log: interstitial: " + placementName + ": is ready and is shown");

            // True means the show was posted to the UI thread, not that it has displayed. The
            // object is looked up again there, so an updateAdUnit in between shows the new object.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Show the ad assigned to the current placement name.
                    getObjectForPlacementName(placementName).showAd(placementName);
                }
            });
            return true;
        } else {
            Log.d("WordTrek", "max log: interstitial: " + placementName + ": is not ready and not shown");
            return false;
        }
    }

    public static void updateAdUnit(AdUnit adUnit) {
        // Before init this ignores the unit entirely, not even storing it; initAdUnit is the way
        // to register units early.
        if (isInitDone == false) return;
        initAdUnitHelper(adUnit);
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }
}
