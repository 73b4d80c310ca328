/*
 * Drives the IronSource interstitial: ad units are registered by name, init registers a listener
 * with the SDK and reports initComplete to Flutter, and loads are started through getBids, load,
 * loadAdForPlacement or checkAndLoad. Each accepted load is counted in loadInProgressCount under
 * the unit's psAdType and posted to the UI thread as an IronSource.loadInterstitial call. SDK
 * callbacks come back through the listener to onLoaded, onFailed, onShown, onClicked and
 * onDismissed, which clear the counts, track the event and may request again. Failed loads retry
 * with a growing delay, and a closed ad reloads when the render-rate variant is 0. All state is
 * static and shared, and setActivity must run before any load or show because they post to that
 * activity's UI thread.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PSIronSourceInterstitials {
    private static Activity activity;
    private static InterstitialListener interstitialListener;
    private static boolean isInitDone = false;
    /**
     * Per unit name, a flag that makes that unit's next load reset it through initAdUnitHelper
     * first; in this class only false is ever written here.
     */
    private static HashMap<String, Boolean> updateInterstitials = new HashMap<String, Boolean>();
    /**
     * Units keyed by name; adUnitToPlacement maps each unit's id back to that name, so
     * getAdUnitForAdUnitId needs both maps.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();
    private static String keywords = null;
    private static long adRequestTime, adLoadtime;
    private static boolean isPlacementPlaying = false;
    private static Map<String, Object> localExtras = null;
    /**
     * In-flight load counts indexed by psAdType, so valid types are 0 to 3; getBids and load treat
     * psAdType 0 as every type.
     */
    private static int[] loadInProgressCount = new int[4];
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    /**
     * Consecutive failed loads since the last success; it sets the retry delay in onFailed and
     * goes out with each request's tracking.
     */
    private static int retryAttempt = 0;

    public static final int IRONSOURCE_AD_TYPE_INTERSTITIAL = 1;


    /**
     * Must follow the initAdUnit calls, because units added later through updateAdUnit are only
     * accepted once isInitDone is true.
     */
    public static void init() {
        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit au = entry.getValue();
            initAdUnitHelper(au);
            adUnitToPlacement.put(au.getAdUnitId(), au.getName());
        }

        isInitDone = true;
        JSONObject jsonObject = PSIronSourceAds.getBaseParamsForDartCall("initComplete", null);
        // If the variant is not a number, parseInt throws and the remaining puts are skipped, so
        // adExpiryVariant is left out while the message still goes to Flutter.
        try {
            jsonObject.put("mType", IRONSOURCE_AD_TYPE_INTERSTITIAL);
            jsonObject.put("isPayer", AdsGameSpecific.getIsPayer());
            jsonObject.put("variant", Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials")));
            jsonObject.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        } catch (Exception e) {

        }

        initializeInterstitialListener();
        IronSource.setInterstitialListener(interstitialListener);
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }

    private static void initAdUnitHelper(AdUnit adu) {
        updateInterstitials.put(adu.getName(), false);
    }


    /**
     * Ignores units whose psAdType is outside 1 to 3, calls made before init, and types that
     * already have a load counted; psAdType 0, which getBids treats as every type, is refused
     * here.
     */
    public static void loadAdForPlacement(AdUnit au) {
        int psAdType = au.getPsAdType();

        if (psAdType <= 0 || psAdType >= loadInProgressCount.length || !isInitDone ||
                loadInProgressCount[psAdType] > 0) {
            return;
        }

        checkAndLoad(au);
    }

    /**
     * The placement name does not pick an ad, because the SDK holds one interstitial and any name
     * shows it when ready. Screen and puzzle info are stored on PSIronSourceAds before the check,
     * even when nothing is shown.
     */
    public static boolean showPlacement(String placementName, String screenName, String puzzleInfo) {
        PSIronSourceAds.screen = screenName;
        PSIronSourceAds.puzzleInfo = puzzleInfo;
        boolean isPlacementLoaded = isPlacementAvailable(placementName);
        if (isPlacementLoaded) {
            Log.d("WordTrek", "ironsource log: interstitial is ready and is shown");
            // Showing is posted to the UI thread, so true means the show was requested, not that
            // it opened; onShown follows through the listener.
            activity.runOnUiThread(() -> IronSource.showInterstitial());
            return true;
        } else {
            Log.d("WordTrek", "ironsource log: interstitial is not ready and not shown");
            return false;
        }
    }


    public static boolean isPlacementAvailable(String placementName) {
        return IronSource.isInterstitialReady();
    }

    public static void onClicked() {
        // Click tracking uses the fixed unit from getAdUnitForInterstitial, not a unit looked up
        // in adUnitsMap.
        AdUnit au = getAdUnitForInterstitial();
        PSIronSourceAds.updateForAdClick(au);

        PSIronSourceAds.sendAdTrackingWithAdUnitId(au, "click", "", "");
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    public static void updateAdUnit(AdUnit au) {
        // Before init the whole call is dropped, unit included; initAdUnit is the path for units
        // known before init.
        if (!isInitDone) {
            return;
        }

        initAdUnitHelper(au);
        adUnitToPlacement.put(au.getAdUnitId(), au.getName());
        adUnitsMap.put(au.getName(), au);
    }

    public static void initAdUnit(AdUnit au) {
        adUnitsMap.put(au.getName(), au);
    }

    /**
     * psAdType 0 asks for every type and is refused while any load is counted; a specific type is
     * refused only while its own count is above zero. True means load ran, not that a request was
     * posted, since checkAndLoad can still decline each unit.
     */
    public static boolean getBids(int psAdType) {
        int totalLoadInProgress = getTotalLoadInProgress();
        if (psAdType == 0 && totalLoadInProgress > 0) {
            Log.i("WordTrek", "ironsource log: interstitial: load already in progress:" + totalLoadInProgress);
            return false;
        }

        if (loadInProgressCount[psAdType] > 0) {
            Log.i("WordTrek", "ironsource log: interstitial: load already in progress - for psAdType:" + psAdType + " - " + loadInProgressCount[psAdType]);
            return false;
        }

        load(psAdType);
        return true;
    }

    private static int getTotalLoadInProgress() {
        int countInProgress = 0;
        for (int i = 0; i < loadInProgressCount.length; i++) {
            countInProgress += loadInProgressCount[i];
        }

        return countInProgress;
    }


    /**
     * An unknown id gives a null name, so unless a unit was stored under a null name the result is
     * null.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            String placementName = adUnitToPlacement.get(adUnitId);
            AdUnit au = adUnitsMap.get(placementName);
            return au;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static AdUnit getAdUnitForInterstitial() {
        // Builds a new unit with fixed values on each call; every listener callback tracks against
        // this unit rather than one from adUnitsMap.
        return new AdUnit(1, "INTERSTITIAL", 1, "WT1ITcontZ_", "interstitial", "ironsource_vi_tablet", 1);
    }

    public static void onDismissed() {
        AdUnit au = getAdUnitForInterstitial();
        PSIronSourceAds.updatePlacementStatus(true, IRONSOURCE_AD_TYPE_INTERSTITIAL, au);
        // Cleared before the reload below, since checkAndLoad starts nothing while an ad is
        // playing.
        isPlacementPlaying = false;
        if (au == null) {
            AdsGameSpecific.grantVideoReward();
            return;
        }

        // psAdType picks the outcome: 3 grants the video reward, 1 reports an interstitial
        // dismissal, other types do neither.
        if (au.getPsAdType() == 3) {
            AdsGameSpecific.grantVideoReward();
        } else if (au.getPsAdType() == IRONSOURCE_AD_TYPE_INTERSTITIAL) {
            AdsGameSpecific.interstitialAdDismiss();
        }

        PSIronSourceAds.sendAdTrackingWithAdUnitId(au, "close", "", "");

        // A variant that is not a number counts as variant 0, as a missing one does.
        int adRenderRate = 0;
        try {
            adRenderRate = Integer.parseInt(Experiment.getChosenVariant("psciRenderRateInterstitials"));
        } catch (NumberFormatException e) {
        }
        // Variant 0 reloads right away for the closed unit's type; any other variant starts no
        // load here.
        if (adRenderRate == 0) {
            getBids(au.getPsAdType());
        }
    }

    public static boolean checkAndLoad(AdUnit au) {
        Log.d("WordTrek", "ironsource log: interstitial: is loading " + au.getAdUnitId());
        // Loads only when nothing is playing and either no interstitial is ready or adLoadForced
        // is true for this unit's name: ready and not forced skips, ready and forced reloads
        // anyway.
        if (!isPlacementPlaying && !(IronSource.isInterstitialReady() && !AdsGameSpecific.adLoadForced.get(au.getName()))) {
            // The counter goes up before the UI-thread request is posted, so a second call made
            // before the request runs already sees a load in progress. onLoaded and onFailed clear
            // it.
            loadInProgressCount[au.getPsAdType()] = loadInProgressCount[au.getPsAdType()] + 1;
            PSIronSourceAds.sendDebugAdTrackingWithAdUnitId(au, loadInProgressCount[au.getPsAdType()] + "");

            activity.runOnUiThread(() -> {
                String name = au.getName();
                // A flagged unit is reset to false before its request, so the flag acts once.
                if (updateInterstitials.containsKey(name) && updateInterstitials.get(name)) {
                    initAdUnitHelper(au);
                }
                // Overwritten by each request, so load and fail latencies are measured from the
                // latest one.
                adRequestTime = PSUtil.getCurrentTimestamp();
                IronSource.loadInterstitial();
                PSIronSourceAds.sendAdTrackingWithAdUnitId(au, "request", "" + PSUtil.isOnline(), "" + retryAttempt);
            });

            // True means a request was posted, not that anything has loaded.
            return true;
        } else {
            Log.d("WordTrek", "ironsource log: interstitial: not loading - playing or present:" + au + " - " + isPlacementPlaying);
        }

        return false;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    public static void setKeywords(String keywordsString) {
        keywords = keywordsString;
    }

    public static void setLocalExtras(Map<String, Object> localExtrasMap) {
        localExtras = localExtrasMap;
    }

    public static void onLoaded() {
        adLoadtime = PSUtil.getCurrentTimestamp();
        AdUnit au = getAdUnitForInterstitial();

        if (au == null) {
            Track.trackCounter("debug", "ad_tracking_is", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }

        // The SDK has one interstitial: its one load answers every unit that asked for it,
        // whatever its psAdType, so both callbacks end every counted request.
        Arrays.fill(loadInProgressCount, 0);
        Log.i("WordTrek", "ironsource log: interstitial is loaded:" + loadInProgressCount[au.getPsAdType()] + " - " + au.getAdUnitId());

        Boolean isAdAvailable = IronSource.isInterstitialReady();
        // A success resets the backoff, so the next failure waits from 2 seconds again.
        retryAttempt = 0;

        // Load status is reported from the SDK's ready state at this moment rather than assumed
        // true.
        PSIronSourceAds.updatePlacementLoadStatus(isAdAvailable, au);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(au, "load", "", "" + (adLoadtime - adRequestTime));
    }

    public static void onFailed(IronSourceError e) {
        // Incremented before the delay is worked out, so the first failure already waits 2
        // seconds.
        retryAttempt++;
        AdUnit au = getAdUnitForInterstitial();

        if (au == null) {
            Track.trackCounter("debug", "ad_tracking_is", "interstitial", "fail", "ad_unit_null", "", "", "", "");
            return;
        }

        Arrays.fill(loadInProgressCount, 0);
        Log.i("WordTrek", "ironsource log: interstitial failed to load:" + loadInProgressCount[au.getPsAdType()] + " - " + e);
        PSIronSourceAds.updatePlacementLoadStatus(false, au);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(au, "load_fail", PSIronSourceAds.getErrorStringForTracking(e), "" + (PSUtil.getCurrentTimestamp() - adRequestTime));

        // Retry with exponential backoff, capped at 2^6 seconds
        activity.runOnUiThread(() -> {
            // retryAttempt 1 gives 2 s, 3 gives 8 s, and from 6 on every retry waits 64 s, that is
            // 64000 ms; the value is read when the runnable runs.
            long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
            // new Handler() binds to the current thread's Looper, and running inside runOnUiThread
            // makes that the main looper.
            Handler handler = new Handler();
            // The retry goes through getBids, so it does nothing if another load was counted in
            // the meantime.
            handler.postDelayed(() -> getBids(IRONSOURCE_AD_TYPE_INTERSTITIAL), retryDelay);
        });
    }

    public static void onShown() {
        // Set when the ad opens and cleared in onDismissed; while true, checkAndLoad starts no
        // loads.
        isPlacementPlaying = true;
        AdUnit au = getAdUnitForInterstitial();

        // The view event carries the time from the last load to this open.
        PSIronSourceAds.sendAdTrackingWithAdUnitId(au, "view", "" + PSUtil.isOnline(), "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
        PSIronSourceAds.updateForAdView(au);
    }

    public static void load(int psAdType) {
        // The in-progress check is made once before the loop, so every matching unit is passed to
        // checkAndLoad and each one it accepts posts its own request and adds to the count.
        if (loadInProgressCount[psAdType] > 0) {
            Log.i("WordTrek", "ironsource log: interstitial: in load fn - load already in progress:" + loadInProgressCount[psAdType]);
            return;
        }

        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit au = entry.getValue();
            // psAdType 0 takes every unit; any other value takes only units of that type.
            if (psAdType != 0 && au.getPsAdType() != psAdType) continue;
            checkAndLoad(au);
        }
    }

    /**
     * Required before any load, show or retry, since those post to this activity's UI thread.
     */
    public static void setActivity(Activity activityFromUnity) {
        activity = activityFromUnity;
    }

    /**
     * Routes each SDK callback to the static handlers above; init builds and registers it, and
     * calling this alone replaces the listener object without registering the new one.
     */
    public static void initializeInterstitialListener() {
        interstitialListener = new InterstitialListener() {

            @Override
            public void onInterstitialAdReady() {
                Log.d("WordTrek", "IronSource: GOT the interstitial ready going to call show interstitial");
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad ready");
                onLoaded();
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad load failed");
                onFailed(ironSourceError);
                Log.d("WordTrek", "IronSource: Failed to get the interstitial ready");
            }

            @Override
            public void onInterstitialAdOpened() {
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad opened");
                onShown();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                // Only logs; the view is counted in onShown from the opened callback.
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad show success");
                Log.d("WordTrek", "IronSource: Interstitial show succeeded");
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad show failed");
                Log.d("WordTrek", "IronSource: Interstitial show failed");
                AdUnit au = getAdUnitForInterstitial();
                PSIronSourceAds.sendAdTrackingWithAdUnitId(au, "view_fail",
                        PSIronSourceAds.getErrorStringForTracking(ironSourceError), "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
                // After a failed show a new interstitial load is requested, unless one is already
                // counted.
                getBids(IRONSOURCE_AD_TYPE_INTERSTITIAL);
            }

            @Override
            public void onInterstitialAdClicked() {
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad clicked");
                onClicked();
            }

            @Override
            public void onInterstitialAdClosed() {
                Log.d("WordTrek", "ironsource log: interstitial: listener: got call in interstitial ad closed");
                onDismissed();
            }
        };
    }

    /**
     * Only sends a resetRetryCount message for mType 1 to Flutter; the local retryAttempt stays as
     * it is until onLoaded resets it.
     */
    public static void resetRetryCount() {
        JSONObject jsonObject = PSIronSourceAds.getBaseParamsForDartCall("resetRetryCount", null);

        try {
            jsonObject.put("mType", IRONSOURCE_AD_TYPE_INTERSTITIAL);
        } catch (Exception e) {

        }

        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }

}
