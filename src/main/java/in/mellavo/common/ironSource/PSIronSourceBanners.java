/*
 * Manages a single ironSource banner for an Android activity. init creates a SMART banner, places
 * it in a full-width 50dp strip at the top or bottom of the game's frame layout, attaches a
 * listener and tells Flutter that init is complete. showPlacement and hidePlacement record the
 * current screen and toggle visibility; if the banner is not loaded yet, showPlacement starts a
 * load through getBids and load. Listener callbacks route into onLoaded, onFailed and onClicked,
 * which update the shared static flags and tracking, and onLoaded calls showPlacement again when a
 * show is pending. setActivity must come before init, and init must come before any show or load,
 * or they return false.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PSIronSourceBanners {
    /**
     * Maps an ad unit id to its ad unit name; filled by updateBannerPlacement and by updateAdUnit.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<String, String>();
    /**
     * Ad units keyed by name; updateBannerPlacement scans it to pick the banner placement.
     */
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<String, AdUnit>();

    /**
     * Holds the id of the first ad unit whose name starts with "BANNER", or "" when there is none.
     */
    private static String MOPUB_BANNER_PLACEMENT = "";
    private static String MOPUB_BANNER_PLACEMENT_FLUTTER = "";
    // The screen the banner was last shown on, so each screen's first showing counts a view.
    private static String viewedScreen = "";
    /**
     * adRequestTime is set when a queued load starts running; load and failure tracking report the
     * time since then, and view tracking reports the time since adLoadtime.
     */
    private static long adLoadtime = 0, adRequestTime;
    /**
     * shouldShow is the visibility the caller asked for; loadInProgress spans from a load starting
     * to its loaded or failed callback.
     */
    private static boolean shouldShow = false, loadInProgress = false, isBannerLoaded = false, isInitDone = false;
    private static boolean shouldShowFlutterBanner = false;
    private static Activity activity;
    private static String keywords = null;
    private static Map<String, Object> localExtras = null;
    private static IronSourceBannerLayout ironSourceView;
    private static BannerListener bannerListener;
    private FrameLayout mBannerParentLayout;


    /**
     * Builds a new AdUnit with fixed values on each call; every tracking event in this class uses
     * it rather than entries from adUnitsMap.
     */
    public static AdUnit getAdUnitForAdUnitId(){
        return new AdUnit(2, "BANNER", 2, "WT1BNcontZ_",
                "banner", "ironsource", 2);
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Returns true once a load is queued on the UI thread; the outcome arrives later through
     * onLoaded or onFailed.
     */
    public static boolean getBids(int timeout) {
        if(ironSourceView == null) {
            Log.i("WordTrek", "ironsource log: banner: banner view is null");
            return false;
        }

        load();

        return true;
    }

    public static boolean getShouldShowFlutterBanner() {
        return shouldShowFlutterBanner;
    }

    /**
     * Always returns true. Clearing shouldShow means a load that finishes later does not show the
     * banner, and load keeps the view hidden.
     */
    public static boolean hidePlacement(String screenNameVal, String puzzleInfoVal) {
        Log.d("WordTrek", "ironsource log: banner: coming here to hide banner ad");

        // The screen and puzzle info are kept even when hiding, so the next onLoaded shows the
        // banner for this screen.
        PSIronSourceAds.screen = screenNameVal;
        PSIronSourceAds.puzzleInfo = puzzleInfoVal;

        final IronSourceBannerLayout ironSourceView = PSIronSourceBanners.ironSourceView;

        setShouldShowPlacement(false);

        if (ironSourceView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Android allows view changes only on the UI thread, so the hide and its
                    // tracking event run there.
                    ironSourceView.setVisibility(View.GONE);
                    PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "hidden", "", "");
                }
            });
        }

        return true;
    }

    public static void init() {
        // updateAdUnit does nothing until isInitDone, so ad units added earlier through initAdUnit
        // are turned into a placement here.
        updateBannerPlacement();

        ironSourceView = IronSource.createBanner(activity, ISBannerSize.SMART);

        RelativeLayout layout = new RelativeLayout(activity);
        AdsGameSpecific.getFrameLayout().addView(layout);

        // full width, 50dp high
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, activity.getResources().getDisplayMetrics()));
        // For example, at display density 2.0 the 50dp height becomes 100 pixels, and at density
        // 1.5 it becomes 75. The strip sits against the top or bottom edge, as the game chooses,
        // and is centered horizontally.
        if (AdsGameSpecific.getIsBannerAtTop()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(ironSourceView, params);

        Log.i("WordTrek", "ironsource log: banner: calling to load banner " + MOPUB_BANNER_PLACEMENT);
        // The listener is attached before isInitDone is set, so the loads that updateAdUnit
        // triggers always report back through it.
        setBannerAdListener();
        isInitDone = true;

        JSONObject baseParamsForDartCall = PSIronSourceAds.getBaseParamsForDartCall("initComplete", null);
        // Errors from put are swallowed, and the message is still sent with whatever fields were
        // added before the failure.
        try {
            baseParamsForDartCall.put("mType", 2);
            baseParamsForDartCall.put("isPayer", AdsGameSpecific.getIsPayer());
            baseParamsForDartCall.put("variant", 0);
            baseParamsForDartCall.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        } catch (Exception e) {}
        FlutterBridge.sendDataToFlutterModule(baseParamsForDartCall.toString(), false);
    }

    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Clears both flags but leaves shouldShow set. Nothing retries on its own; the next
     * showPlacement sees the banner as not loaded and requests again.
     */
    public static void onFailed(IronSourceError error) {
        Log.d("WordTrek", "ironsource log: banner: banner failed, " + error.toString() + " - " + MOPUB_BANNER_PLACEMENT);

        loadInProgress = false;
        isBannerLoaded = false;
        AdUnit adUnitForAdUnitId = getAdUnitForAdUnitId();
        PSIronSourceAds.updatePlacementLoadStatus(isBannerLoaded, adUnitForAdUnitId);
        // The last argument is the time since the request, in the units of
        // PSUtil.getCurrentTimestamp.
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnitForAdUnitId, "load_fail", PSIronSourceAds.getErrorStringForTracking(error), ""+(PSUtil.getCurrentTimestamp() - adRequestTime));
    }

    public static void onLoaded() {
        Log.d("WordTrek", "ironsource log: banner: banner loaded: id " + MOPUB_BANNER_PLACEMENT);
        loadInProgress = false;
        isBannerLoaded = true;
        adLoadtime = PSUtil.getCurrentTimestamp();
        AdUnit adUnitForAdUnitId = getAdUnitForAdUnitId();
        PSIronSourceAds.updatePlacementLoadStatus(isBannerLoaded, adUnitForAdUnitId);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnitForAdUnitId, "load", "", ""+(adLoadtime-adRequestTime));

        // A show that arrived while loading or before the load (showPlacement returned early) is
        // completed here, using the latest screen and puzzle info.
        if (PSIronSourceBanners.shouldShow) {
            Log.d("WordTrek", "ironsource log: banner loaded - and being shown: " + MOPUB_BANNER_PLACEMENT);

            PSIronSourceBanners.showPlacement(PSIronSourceAds.screen, PSIronSourceAds.puzzleInfo);
        }
    }

    public static void onClicked() {
        Log.d("WordTrek", "ironsource log: banner: banner clicked");
        AdUnit adUnitForAdUnitId = getAdUnitForAdUnitId();
        PSIronSourceAds.updateForAdClick(adUnitForAdUnitId);
        PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnitForAdUnitId, "click", "", "");
    }


    public static void onCollapsed() {
        PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "close", "", "");
        Log.d("WordTrek", "ironsource log: banner: banner collapsed");
    }

    public static void onExpanded() {
        Log.d("WordTrek", "ironsource log: banner: banner expanded");
    }

    public static void setActivity(Activity activity) {
        PSIronSourceBanners.activity = activity;
    }

    /**
     * Loaded, failed, clicked and screen-dismissed events are forwarded to the static handlers;
     * screen-presented and left-application events are only logged.
     */
    public static void setBannerAdListener() {
        bannerListener = new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                Log.d("WordTrek", "ironsource log: banner: listener: got call in ad ready");

                Log.d("WordTrek", "IronSource: Banner: load success");
                onLoaded();
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                Log.d("WordTrek", "ironsource log: banner: listener: got call in ad load failed");

                Log.d("WordTrek", "IronSource: Banner: load failed");
                onFailed(ironSourceError);
            }

            @Override
            public void onBannerAdClicked() {
                Log.d("WordTrek", "ironsource log: banner: listener: got call in ad clicked");

                Log.d("WordTrek", "IronSource: Banner: clicked");
                onClicked();
            }

            @Override
            public void onBannerAdScreenPresented() {
                Log.d("WordTrek", "ironsource log: banner: listener: got call in ad screen presented");

                Log.d("WordTrek", "IronSource: Banner: ad screen presented");
            }

            @Override
            public void onBannerAdScreenDismissed() {
                Log.d("WordTrek", "ironsource log: banner: listener: got call in ad screen dismissed");

                Log.d("WordTrek", "IronSource: Banner: ad screen dismissed");
                // A dismissed ad screen is tracked as a "close" through onCollapsed.
                onCollapsed();
            }

            @Override
            public void onBannerAdLeftApplication() {
                Log.d("WordTrek", "ironsource log: banner: listener: got call in left application ad ready");

                Log.d("WordTrek", "IronSource: Banner: ad left application");
            }
        };

        ironSourceView.setBannerListener(bannerListener);
    }

    public static void setKeywords(String keywords) {
        Log.e("WordTrek", "ironsource log: banner: setting keywords - " + PSIronSourceBanners.keywords + " - " + keywords);
    }

    public static void setLocalExtras(Map<String, Object> localExtras) {
            Log.d("WordTrek", "ironsource log: banner: setting local extras - " + PSIronSourceBanners.localExtras + " - " + localExtras);
    }

    public static void setMopubBannerPlacementFlutter(String ABGroup) {
        MOPUB_BANNER_PLACEMENT_FLUTTER = ABGroup;
    }

    public static void setShouldShowFlutterBanner(boolean shouldShowFlutterBanner) {
        PSIronSourceBanners.shouldShowFlutterBanner = shouldShowFlutterBanner;
    }

    public static void setShouldShowPlacement(boolean val) {
        PSIronSourceBanners.shouldShow = val;
    }

    /**
     * Returns false when a load is already running or there is no view. When the banner is not
     * loaded it returns the result of getBids, which is true once a load is queued. Otherwise it
     * returns true after queueing the show.
     */
    public static boolean showPlacement(String screenNameVal, String puzzleInfoVal) {
        Log.d("WordTrek", "ironsource log: banner: coming here to show banner ad");

        // The screen the banner was last shown on is captured, so the view event can tell whether
        // the banner is now shown on another screen; a show that waited for the load compares
        // with the screen shown before it.
        final String screenName = screenNameVal;
        String prevScreenName = viewedScreen;

        PSIronSourceAds.screen = screenNameVal;
        PSIronSourceAds.puzzleInfo = puzzleInfoVal;

        setShouldShowPlacement(true);

        // shouldShow is already true, so onLoaded will call this method again when the running
        // load completes.
        if(loadInProgress) {
            Log.i("WordTrek", "ironsource log: banner: load already in progress");
            return false;
        }

        final IronSourceBannerLayout ironSourceView = PSIronSourceBanners.ironSourceView;

        if(ironSourceView == null) {
            Log.i("WordTrek", "ironsource log: banner: banner view is null");
            return false;
        }

        // The load started here ends in onLoaded, which sees shouldShow set and shows the banner.
        if (! isBannerLoaded) {
            // call getbids as the banner is not yet loaded
            return getBids(0);
        }

        if (ironSourceView != null) {
            final String screen = prevScreenName;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ironSourceView.setVisibility(View.VISIBLE);
                    // For example, going from "home" to "puzzle" sends one view event, and showing
                    // again on "puzzle" sends none. hidePlacement does not reset viewedScreen, so
                    // hiding and then showing on the same screen sends no view event.
                    if (! screen.equals(screenName)) {
                        PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "view", "" + PSUtil.isOnline(), "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
                    }
                    viewedScreen = screenName;
                }});

            return true;
        }

        return false;
    }

    /**
     * Ignored before init. An ad unit with psAdType 4 only stores its id as the Flutter placement
     * and does not reload; any other type refreshes the banner placement and starts a new load.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            return ;
        }

        if (adUnit.getPsAdType() == 4) {
            PSIronSourceBanners.adUnitsMap.put(adUnit.getName(), adUnit);
            PSIronSourceBanners.MOPUB_BANNER_PLACEMENT_FLUTTER = adUnit.getAdUnitId();
        }
        else {
            PSIronSourceBanners.adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
            PSIronSourceBanners.adUnitsMap.put(adUnit.getName(), adUnit);

            updateBannerPlacement();

            Log.d("WordTrek", "ironsource log: banner: update ad unit");

            PSIronSourceBanners.load();
        }
    }

    /**
     * HashMap iteration order is unspecified, so when several names start with "BANNER", which one
     * is chosen is not fixed. The loop stops at the first match, so entries visited after it are
     * not added to adUnitToPlacement. An empty map yields "".
     */
    private static void updateBannerPlacement() {
        String val = "";

        for (Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());

            if (adUnit.getName().startsWith("BANNER")) {
                val = adUnit.getAdUnitId();
                break;
            }
        }

        PSIronSourceBanners.MOPUB_BANNER_PLACEMENT = val;
    }

    public static boolean load() {
        Log.d("WordTrek", "ironsource log: banner: calling to load banner");

        final AdUnit adUnitForAdUnitId = getAdUnitForAdUnitId();
        final IronSourceBannerLayout ironSourceView = PSIronSourceBanners.ironSourceView;
        if(ironSourceView == null) {
            Log.d("WordTrek", "ironsource log: banner: mopub view is null, so not loading");
            return false;
        }

        // The request time, the "request" event and loadInProgress are all set inside the
        // runnable, so they take effect when the UI thread runs it, not when load is called.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adRequestTime = PSUtil.getCurrentTimestamp();
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnitForAdUnitId, "request", "" + PSUtil.isOnline(), "0");
                loadInProgress = true;

                // ironSource view
                Log.e("WordTrek", "ironsource log: banner: keywwords for mopub" + keywords);
                IronSource.loadBanner(ironSourceView);
                // A view that is not meant to be shown is kept GONE, so the newly loaded banner
                // cannot appear. If a show is pending, the view keeps its current visibility.
                if(!shouldShow) {
                    ironSourceView.setVisibility(View.GONE);
                }
            }
        });

        return true;
    }


}
