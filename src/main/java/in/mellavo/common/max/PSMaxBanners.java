/*
 * Drives one AppLovin MAX adaptive banner for the main placement, and also tracks loads and
 * failures of a separate Flutter banner unit, told apart by its ad unit id. Units are registered
 * by name, and the main placement is picked from them; init then builds the view, attaches it to
 * the content root and tells Flutter it is ready. Show and hide set a shared shouldShow flag, and
 * a show with nothing loaded starts a load. The load callback calls showPlacement again if
 * shouldShow is still set. All view work is posted to the activity's UI thread, so setActivity
 * must come before init, load, show or hide.
 */
package in.mellavo.common.max;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PSMaxBanners {

    /**
     * The single banner view, created by init and rebuilt by updateAdUnit when the main placement
     * id changes; null until init runs.
     */
    private static MaxAdView maxAdView;
    /**
     * Used to build the view and to post every view task to the UI thread; must be set before any
     * of those calls.
     */
    private static Activity activity;
    /**
     * Set at the end of init; updateAdUnit does nothing until then.
     */
    private static boolean isInitDone;
    /**
     * Cleared by the load task's failure path and set by the main-unit load callback;
     * showPlacement loads instead of showing while it is false.
     */
    private static boolean isBannerLoaded;
    /**
     * Set when the load task runs on the UI thread, not when load posts it, and cleared by either
     * load callback for the main unit.
     */
    private static boolean loadInProgress;
    
    /**
     * Whether the caller wants the banner visible; the load task hides a fresh load when it is
     * false, and the load callback shows only when it is true.
     */
    private static boolean shouldShow;
    private static boolean shouldShowFlutterBanner;

    /**
     * Ad unit id of the main banner, chosen by updateBannerPlacement; stays empty if no registered
     * unit qualifies.
     */
    private static String MOPUB_BANNER_PLACEMENT = "";
    /**
     * Maps ad unit id to unit name, filled by updateBannerPlacement and updateAdUnit.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
    /**
     * Maps unit name to unit; with the map above it gives the two-step id to unit lookup.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();

    private static String keywords = null;
    private static Map<String, Object> localExtras = null;
    /**
     * Timestamp of the latest main-banner request, used only to compute latency in failure
     * tracking.
     */
    private static long adRequesTime = 0;

    /**
     * Callbacks whose ad unit id equals this are treated as the Flutter banner and skip the
     * main-banner state.
     */
    private static String MOPUB_BANNER_PLACEMENT_FLUTTER = "";
    // The screen the banner was last shown on, so each screen's first showing counts a view.
    private static String viewedScreen = "";

    public static void changeBannerPosition() {
        activity.runOnUiThread(new BannerPositionTask());
    }

    /**
     * Looks up the name for the id, then the unit for that name; an id missing from the first map
     * gives a null name, which finds no unit unless one was stored under a null name.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            String name = adUnitToPlacement.get(adUnitId);
            return adUnitsMap.get(name);    
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
        
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }


    /**
     * Returns true as soon as the load task is posted, not when an ad arrives.
     */
    public static boolean getBids(int delay) {
        if (maxAdView == null) {
            Log.i("WordTrek", "max log: banner: banner view is null");
            return false;
        }
        load();
        return true;
    }

    public static boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;
    }

    /**
     * Clears shouldShow even if the view does not exist yet, so a later load stays hidden.
     */
    public static boolean hidePlacement(String currentScreen, String puzzleInfo) {
        Log.d("WordTrek", "max log: banner: coming here to hide banner ad");
        PSAds.screen = currentScreen;
        PSAds.puzzleInfo = puzzleInfo;
        setShouldShowPlacement(false);
        if(maxAdView != null) {
            activity.runOnUiThread(new HideBannerTask());
        }
        return true;
    }

    /**
     * Requires setActivity and the registered units first; each call builds a new view and adds it
     * to the content root, so rebuilding needs the old view removed first.
     */
    public static void init() {
        updateBannerPlacement();
        maxAdView = new MaxAdView(MOPUB_BANNER_PLACEMENT, activity);
        GameSpecific.setFlutterBannerBackgroundColor(maxAdView);
        maxAdView.setExtraParameter( "adaptive_banner", "true" );
        MaxAdFormat adFormat = MaxAdFormat.BANNER;
        // The adaptive height is in dp and is converted to pixels for the layout, e.g. 50 dp on a
        // 3.0-density screen gives 150 px.
        int heightDp = adFormat.getAdaptiveSize( activity ).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);

        // These params position the banner inside the content root; BannerPositionTask may later
        // move it into its own layout.
        if (AdsGameSpecific.getIsBannerAtTop()) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.BOTTOM;
        }
        maxAdView.setLayoutParams(params);
        ViewGroup parent = activity.findViewById(android.R.id.content);
        parent.addView(maxAdView);
        Log.i("WordTrek", "max log: banner: calling to load banner " + MOPUB_BANNER_PLACEMENT);
        // Both listeners are the game activity, which must implement the MAX listener interfaces.
        maxAdView.setRevenueListener(GameSpecific.getActivity());
        maxAdView.setListener(GameSpecific.getActivity());

        isInitDone = true;
        // A failed put is ignored and the message is still sent with the fields added before it; a
        // rebuild from updateAdUnit sends this message again.
        JSONObject jsonBase = PSAds.getBaseParamsForDartCall("initComplete", null);
        try {
            jsonBase.put("mType", 2);
            jsonBase.put("isPayer", AdsGameSpecific.getIsPayer());
            jsonBase.put("variant", 0);
            jsonBase.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        } catch(Exception ignored) {}

        FlutterBridge.sendDataToFlutterModule(jsonBase.toString(), false);
    }

    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Uses the unit for the current main placement; if the view is missing it reports a request
     * failure for that unit and returns false.
     */
    public static boolean load() {
        Log.d("WordTrek", "max log: banner: calling to load banner");
        AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);

        if (maxAdView == null) {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "request_fail", "", "");
            Log.d("WordTrek", "max log: banner: mopub view is null, so not loading");
            return false;
        }

        activity.runOnUiThread(new LoadBannerTask(adUnit));
        return true;
    }


    // region AppLovin Interface methods
    public static void onAdClicked(MaxAd maxAd) {
        Log.d("WordTrek", "max log: banner: banner clicked");
        // The unit comes from the main placement whatever ad was clicked.
        AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
        PSAds.updateForAdClick(adUnit);
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "click", maxAd.getCreativeId(), maxAd.getNetworkName());
    }

    public static void onAdCollapsed(MaxAd maxAd) {
        Log.d("WordTrek", "max log: banner: banner collapsed");
    }

    public static void onAdExpanded(MaxAd maxAd) {
        Log.d("WordTrek", "max log: banner: banner expanded");
    }

    public static void onAdLoadFailed(String adUnitId, MaxError errorInfo) {
        Log.d("WordTrek", "max log: banner: banner failed, " + errorInfo.toString() + " - " + MOPUB_BANNER_PLACEMENT);
        // A Flutter banner failure is only tracked, and the main-banner flags stay as they were.
        if (adUnitId.equals(MOPUB_BANNER_PLACEMENT_FLUTTER)) {
            AdUnit adUnit = adUnitsMap.get("BANNER_FLUTTER");
            // The error text is cut to at most 50 characters. Latency is measured from the last
            // main-banner request time, which the Flutter path shares.
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", errorInfo.toString().substring(0, Math.min(errorInfo.toString().length(), 50)), "" + (Util.getCurrentTimestamp() - adRequesTime) );
        } else {
            // Clearing both flags makes the next showPlacement start a fresh load.
            loadInProgress = false;
            isBannerLoaded = false;
            AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
            PSAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", errorInfo.toString().substring(0, Math.min(errorInfo.toString().length(), 50)), "" + (Util.getCurrentTimestamp() - adRequesTime) );
        }
    }



    public static void onLoaded(MaxAd maxAd) {
        Log.d("WordTrek", "max log: banner: banner loaded: id " + MOPUB_BANNER_PLACEMENT + ", network " + maxAd.getNetworkName());
        if (maxAd.getAdUnitId().equals(MOPUB_BANNER_PLACEMENT_FLUTTER)) {
                AdUnit adUnit = adUnitsMap.get("BANNER_FLUTTER");
        } else {
            loadInProgress = false;
            isBannerLoaded = true;
            AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
            PSAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
            // This second showPlacement call finds the banner loaded and posts the show task.
            if (shouldShow) {
                Log.d("WordTrek", "max log: banner loaded - and being shown: " + MOPUB_BANNER_PLACEMENT);
                showPlacement(PSAds.screen, PSAds.puzzleInfo);
            }
        }
        
        // Tracking for both branches uses the loaded ad's own id, which gives null for an id not
        // in the id-to-name map.
        AdUnit adUnit = getAdUnitForAdUnitId(maxAd.getAdUnitId());
        PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load", maxAd.getNetworkName(), "");
    }

    // endregion

    public static void setActivity(Activity newActivity) {
        activity = newActivity;
    }

    public static void setKeywords(String newKeywords) {
        Log.e("WordTrek", "max log: banner: setting keywords - " + keywords + " - " + newKeywords);
    }

    public static void setLocalExtras(Map<String, Object> newExtras) {
        Log.d("WordTrek", "max log: banner: setting local extras - " + localExtras + " - " + newExtras);
    }

    public static void setMopubBannerPlacementFlutter(String newMopubBannerPlacementFlutter) {
        MOPUB_BANNER_PLACEMENT_FLUTTER = newMopubBannerPlacementFlutter;
    }

    public static void setShouldShowFlutterBanner(boolean newShouldShowFlutterBanner) {
        shouldShowFlutterBanner = newShouldShowFlutterBanner;
    }

    public static void setShouldShowPlacement(boolean newShouldShow) {
        shouldShow = newShouldShow;
    }

    /**
     * Returns false when a load is running or the view is missing, the result of getBids when
     * nothing is loaded, and true once the show task is posted.
     */
    public static boolean showPlacement(String currentScreen, String puzzleInfo) {
        Log.d("WordTrek", "max log: banner: coming here to show banner ad");
        // Kept so the show task can tell whether the banner is now shown on another screen and a
        // "view" should be reported; a show that waited for the load compares with the screen
        // shown before it.
        String oldCurrentScreen = viewedScreen;
        PSAds.screen = currentScreen;
        PSAds.puzzleInfo = puzzleInfo;
        setShouldShowPlacement(true);
        if (AdsGameSpecific.shouldChangeBannerPosition()) {
            changeBannerPosition();
        }
        // shouldShow is already set, so the pending load's callback will show the banner.
        if (loadInProgress) {
            Log.i("WordTrek", "max log: banner: load already in progress");
            return false;
        }
        if (maxAdView == null) {
            Log.i("WordTrek", "max log: banner: banner view is null");
            return false;
        }
        // Starts a load; the banner appears later, through the load callback.
        if (!isBannerLoaded) {
            return getBids(0);
        }
        if (maxAdView != null) {
            activity.runOnUiThread(new ShowBannerTask(oldCurrentScreen, currentScreen));
            return true;
        }
        return false;
    }
    


    /**
     * A unit of ad type 4 only replaces the Flutter id, with no reload; any other unit re-picks
     * the main placement and reloads.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        if(!isInitDone){
            return;
        }
        // ad type 4 is the flutter banner
        if (adUnit.getPsAdType() == 4) {
            adUnitsMap.put(adUnit.getName(), adUnit);
            MOPUB_BANNER_PLACEMENT_FLUTTER = adUnit.getAdUnitId();
        } else {
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            adUnitsMap.put(adUnit.getName(), adUnit);
            // Re-picks the main placement, then reloads so the new unit takes effect. The view
            // loads the id it was built with, so a new id gets a new view.
            String oldPlacement = MOPUB_BANNER_PLACEMENT;
            updateBannerPlacement();
            if (!MOPUB_BANNER_PLACEMENT.equals(oldPlacement)) {
                ((ViewGroup) maxAdView.getParent()).removeView(maxAdView);
                maxAdView.destroy();
                // init also sends the ready message to Flutter again and puts the new view back in
                // the content root.
                init();
            }
            Log.d("WordTrek", "max log: banner: update ad unit");
            // Runs whether or not the placement changed.
            load();
        }
    }

    /**
     * Clears the placement, then maps each unit's id to its name while walking the units, and
     * stops at the first name starting with "BANNER". Units after that one are not mapped here.
     * HashMap iteration order is unspecified, so with several such names which one wins depends on
     * the map.
     */
    private static void updateBannerPlacement() {
        Iterator<HashMap.Entry<String,AdUnit> > iterator = adUnitsMap.entrySet().iterator();
        MOPUB_BANNER_PLACEMENT = "";
        while (iterator.hasNext()) {
            
            HashMap.Entry<String,AdUnit> entry = iterator.next();
            AdUnit adUnit = entry.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());

            if (adUnit.getName().startsWith("BANNER")) {
                MOPUB_BANNER_PLACEMENT = adUnit.getAdUnitId();
                break;
            }
        }
    }

    // Moves the banner into a new 50dp layout at the top or bottom of the game frame
    private static class BannerPositionTask implements Runnable {
        @Override
        public void run() {
            RelativeLayout layout = new RelativeLayout(activity);
            AdsGameSpecific.getFrameLayout().addView(layout);
            // Height is 50 dp converted to pixels and truncated, e.g. 50 dp on a 2.0-density
            // screen gives 100 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, activity.getResources().getDisplayMetrics()));
            // The banner goes to the top only when it is set for the top and not forced to the
            // bottom.
            if (AdsGameSpecific.getIsBannerAtTop() && !AdsGameSpecific.shouldDisplayBannerAtBottom()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The view is moved only when it currently has a parent; the new layout is added to
            // the frame either way.
            if (maxAdView != null && maxAdView.getParent() != null) {
                ((ViewGroup) maxAdView.getParent()).removeView(maxAdView);
                layout.addView(maxAdView, params);
            }
        }
    }

    private static class ShowBannerTask implements Runnable {
        private final String oldCurrentScreen;
        private final String currentScreen;

        ShowBannerTask(String oldCurrentScreen, String currentScreen) {
            this.oldCurrentScreen = oldCurrentScreen;
            this.currentScreen = currentScreen;
        }

        @Override
        public void run() {
            // Auto refresh resumes here and is stopped again by the hide and load tasks.
            maxAdView.setVisibility(View.VISIBLE);
            maxAdView.startAutoRefresh();
            // only track a view when the screen has changed
            if (!oldCurrentScreen.equals(currentScreen)) {
                // The third field is the online status as "true" or "false"; e.g. showing on
                // "home" twice reports one view, while "home" then "game" reports two.
                PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT), "view",
                        "" + PSUtil.isOnline(), "");
            }
            // Updated only when the show task runs, not when showPlacement is called.
            viewedScreen = currentScreen;
        }
    }

    private static class LoadBannerTask implements Runnable {
        private final AdUnit adUnit;

        LoadBannerTask(AdUnit adUnit) {
            this.adUnit = adUnit;
        }

        @Override
        public void run() {
            PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "request", "", "");
            // From here until a load callback, showPlacement returns without doing anything more.
            loadInProgress = true;
            Log.e("WordTrek", "max log: banner: keywwords for mopub" + keywords);
            // The placement name is sent with each request so reporting can tell placements apart;
            // with no unit for the current id there is none to send.
            if (adUnit != null) maxAdView.setPlacement(adUnit.getName());
            // Read by onAdLoadFailed to report how long the failed request took.
            adRequesTime = Util.getCurrentTimestamp();
            maxAdView.loadAd();
            Log.d("WordTrek", "max mediation: request banner");
            // A load started while hidden keeps the view gone and stops refresh until the show
            // task runs.
            if (!shouldShow) {
                maxAdView.setVisibility(View.GONE);
                maxAdView.stopAutoRefresh();
            }
        }
    }

    private static class HideBannerTask implements Runnable {
        @Override
        public void run() {
            // Only hides the view; the loaded ad and isBannerLoaded are kept, so the next show
            // needs no new load.
            maxAdView.setVisibility(View.GONE);
            maxAdView.stopAutoRefresh();
            PSMaxAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT), "hidden", "", "");
        }
    }


}
