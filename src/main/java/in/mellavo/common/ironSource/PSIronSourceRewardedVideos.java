/*
 * Holds the rewarded-video state for IronSource as static fields shared by the show path and the
 * SDK listener. Ad units are registered by name through initAdUnit; init then installs the
 * listener, builds the id-to-name map, marks initialisation done and notifies Flutter. setActivity
 * must be called before showPlacement, which checks availability and posts the show to the UI
 * thread. Listener callbacks report each ad event through PSIronSourceAds. They also set the
 * playing flag, the completion flag and the start time, and on close they decide whether to grant
 * the reward and then request new bids.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PSIronSourceRewardedVideos {
    /**
     * Set whenever the SDK reports a video available; later view and view_fail events report
     * elapsed time since this moment.
     */
    static private long adLoadtime;
    /**
     * Set at init and on every availability loss, so load latency is counted from the latest
     * request point: a request at 1000 and availability at 1250 report "250".
     */
    static private long adRequestTime;
    /**
     * Used only to run the show on the UI thread; if it is unset, showPlacement hits a
     * NullPointerException, catches it and returns false.
     */
    static private Activity activity;

    /**
     * One slot per index from AdsGameSpecific.getIndexForPlacementName; any index above 3 would
     * throw ArrayIndexOutOfBoundsException in loadAdForPlacement.
     */
    static private int[] loadInProgressArr = new int[4];
    static private int loadInProgressCount = 0;

    /**
     * updateAdUnit and loadAdForPlacement do nothing until init sets this.
     */
    static private boolean isInitDone;

    /**
     * Set only by the rewarded callback and cleared at open, start and after a grant;
     * onRewardedVideoAdClosed reads it to decide the reward.
     */
    public static boolean videoSeenCompletely;
    public static long videoStartedTime;

    /**
     * Maps ad unit id to ad unit name; filled by init and updateAdUnit.
     */
    static private HashMap<String, String> adUnitToPlacement = new HashMap<>();
    /**
     * Keyed by name, so registering a second unit with the same name replaces the first.
     */
    static private HashMap<String, AdUnit> adUnitsMap = new HashMap<>();

    private static RewardedVideoListener rewardedVideoListener;

    /**
     * True from ad open or start until close.
     */
    private static boolean isPlacementPlaying = false;

    public static boolean getIsPlacementPlaying()
    {
        return isPlacementPlaying;
    }

    public static HashMap<String, AdUnit> getAdUnitsMap()
    {
        // Returns the live map itself, so callers that change it change this class's state.
        return adUnitsMap;
    }

    private static String keywords = null;

    /**
     * One shared instance is reused for every show; an exception thrown by the SDK is logged here,
     * after showPlacement has already returned true.
     */
    private static class ShowRewardedVideoTask implements Runnable {
        static Runnable task = new ShowRewardedVideoTask();

        public void run() {
            try {
                IronSource.showRewardedVideo();
            } catch (Exception e) {
                Log.d("WordTrek", "ironsource log: exception when showing video, " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false without loading while a load is counted in progress; otherwise it calls load
     * and returns true.
     */
    public static boolean getBids(int psAdType) {
        if(loadInProgressCount > 0){
            Log.i("WordTrek", "ironsource log: video: load already in progress:" + loadInProgressCount);
            return false;
        }
        else {
            load(psAdType);
            return true;
        }

    }

    public static int checkVideosToLoadCount(){
        return 0;
    }


    /**
     * Ignored before init; units meant to be picked up by init must be added with initAdUnit
     * instead.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        if(isInitDone == false){
            return;
        }
        String adUnitId = adUnit.getAdUnitId();

        adUnitToPlacement.put(adUnitId, adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static void load(int psAdType) {
    }

    /**
     * Linear scan comparing ids; adUnitId must be non-null because equals is called on it.
     */
    public static boolean isAdUnitInUse(String adUnitId) {
        for(Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            if(adUnitId.equals(adUnit.getAdUnitId())) return true;
        }
        return false;
    }

    public static boolean checkAndLoad(AdUnit adUnit) {

        return true;
    }

    public static void init() {
        // The listener has to be built before it is handed to IronSource, or a null listener would
        // be set.
        initializeRewardedVideoListener();
        adRequestTime = PSUtil.getCurrentTimestamp();

        IronSource.setRewardedVideoListener(rewardedVideoListener);

        // Copies units registered earlier through initAdUnit into the id-to-name map.
        for(Map.Entry<String, AdUnit> entry : adUnitsMap.entrySet()) {
            AdUnit adUnit = entry.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }

        isInitDone = true;
        JSONObject jsonBase = PSIronSourceAds.getBaseParamsForDartCall("initComplete", null);
        // A failed put is swallowed, so Flutter still receives the base message with whatever
        // fields were added.
        try {
            jsonBase.put("mType", 3);

            jsonBase.put("isPayer", AdsGameSpecific.getIsPayer());
            jsonBase.put("variant", 0);
            jsonBase.put("adExpiryVariant", AdsGameSpecific.getAdExpiryVariant());
        }
        catch (Exception e){

        }
        FlutterBridge.sendDataToFlutterModule(jsonBase.toString(), false);

    }

    public static void initializeRewardedVideoListener() {
        rewardedVideoListener = new RewardedVideoListener() {

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video availability changed" + available);

                // Availability records load time and reports "load"; loss instead resets the
                // request time so the next load latency counts from this failure.
                if (available) {
                    adLoadtime = PSUtil.getCurrentTimestamp();
                    AdUnit adUnit = getAdUnitForAdUnitId();

                    // The availability passed on for the placement status is queried again from
                    // the SDK rather than taken from the callback argument.
                    boolean isRewardedVideoAvailable = IronSource.isRewardedVideoAvailable();

                    if(!isRewardedVideoAvailable){
                        Log.d("WordTrek", "ironsource log: video: load success - resetting to default - " + adUnit.getAdUnitId());
                    }

                    Log.d("WordTrek", "ironsource log: video: load success - " + adUnit.getAdUnitId() + " is available " + isRewardedVideoAvailable);

                    PSIronSourceAds.updatePlacementLoadStatus(isRewardedVideoAvailable, adUnit);

                    PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "load", "", "" + (adLoadtime-adRequestTime));
                } else {
                    adRequestTime = PSUtil.getCurrentTimestamp();
                    PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "load_fail", "", "");
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad opened");

                // Open and start both reset the state, so whichever arrives first begins timing
                // the view.
                videoSeenCompletely = false;
                videoStartedTime = PSUtil.getCurrentTimestamp();
                isPlacementPlaying = true;
                Log.d("WordTrek", "ironsource log: video: started, video seen completely: " + videoSeenCompletely);

                AdUnit adUnit = getAdUnitForAdUnitId();
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "view", "" + PSUtil.isOnline(), "" + (PSUtil.getCurrentTimestamp()-adLoadtime));
                PSIronSourceAds.updateForAdView(adUnit);
            }

            @Override
            public void onRewardedVideoAdStarted() {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad started");

                videoSeenCompletely = false;
                videoStartedTime = PSUtil.getCurrentTimestamp();
                isPlacementPlaying = true;
                Log.d("WordTrek", "ironsource log: video: started, video seen completely: " + videoSeenCompletely);

                AdUnit adUnit = getAdUnitForAdUnitId();
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "start", "", "");
                PSIronSourceAds.updateForAdView(adUnit);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad closed");

                // Elapsed time since the last open, start or grant, in PSUtil timestamp units.
                long timeSeen = PSUtil.getCurrentTimestamp() - videoStartedTime;
                Log.d("WordTrek", "ironsource log: video: video closed, " + timeSeen);

                // Reward needs completion plus at least 5, or more than 15 regardless: completed
                // at 5 grants, not completed at 16 grants, not completed at 15 only closes.
                if ((videoSeenCompletely && timeSeen >= 5) || timeSeen > 15) {
                    Log.d("WordTrek", "ironsource log: video: video seen completely, so granting reward");
                    // Resetting the flag and start time means a repeated close without a new start
                    // sees a short, uncompleted view and grants nothing.
                    videoSeenCompletely = false;
                    videoStartedTime = PSUtil.getCurrentTimestamp();

                    AdsGameSpecific.grantVideoReward();
                }
                else{
                    AdsGameSpecific.rewardedVideoClosed();
                }

                AdUnit adUnit = getAdUnitForAdUnitId();
                PSIronSourceAds.updatePlacementStatus(true, checkVideosToLoadCount(), adUnit);

                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "close", "", "");

                // Playing is cleared before new bids are requested for the closed unit's ad type.
                isPlacementPlaying = false;
                getBids(adUnit.getPsAdType());
            }

            @Override
            public void onRewardedVideoAdEnded() {

                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "video_completed", "", "");
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad ended");
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad show failed");

                // Error details go into the tracking payload along with the time since the last
                // load.
                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "view_fail", PSIronSourceAds.getErrorStringForTracking(ironSourceError), "" + (PSUtil.getCurrentTimestamp() - adLoadtime));
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad clicked");
                AdUnit adUnit = getAdUnitForAdUnitId();
                PSIronSourceAds.updateForAdClick(adUnit);

                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "click", "", "");
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.d("WordTrek", "ironsource log: video: listener: got call in rewarded video ad rewarded");

                // Only flags completion; the reward itself is decided when the video closes.
                videoSeenCompletely = true;
                PSIronSourceAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(), "grant_approved", "", "");
            }
         };
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void setKeywords(String keywordsVal) {
        keywords = keywordsVal;
    }

    /**
     * The name only selects the AdUnit for exception tracking, and an unknown name passes null
     * there; the answer comes from IronSource.isRewardedVideoAvailable.
     */
    public static boolean isPlacementAvailable(String placementName) {
        AdUnit adUnit = adUnitsMap.get(placementName);

        try {
            return IronSource.isRewardedVideoAvailable();
        } catch (Exception e) {
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("WordTrek", "ironsource log: video: is video available exception " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }

        return false;
    }

    public static boolean showPlacement(String placementName, String screenGC, String puzzleInfo) {
        // Screen and puzzle info are stored on PSIronSourceAds before any show or tracking call.
        PSIronSourceAds.screen = screenGC;
        PSIronSourceAds.puzzleInfo = puzzleInfo;
        AdUnit adUnit = adUnitsMap.get(placementName);

        try{
            boolean available = isPlacementAvailable(placementName);

            if(available){
                Log.d("WordTrek", "ironsource log: video: showing rewarded video for " + placementName);

                // Returning true means the show was posted to the UI thread, not that the video
                // played.
                activity.runOnUiThread(ShowRewardedVideoTask.task);
                return true;
            }

            else {
                PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "not_available", "", "");
            }
        } catch (Exception e){
            PSIronSourceAds.sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Log.d("WordTrek", "ironsource log: video: exception when showing rewarded video -> " + e.getMessage());
            e.printStackTrace();
            Analytics.logException(e);
        }

        return false;
    }

    /**
     * Builds a new AdUnit with fixed arguments on every call; all listener callbacks use it for
     * tracking.
     */
    static public AdUnit getAdUnitForAdUnitId() {

        return new AdUnit(0, "VIDEO_1", 3, "WT1RVcontZ_", "w2e", "ironsource_1_tablet", 3);
    }

    static public void loadAdForPlacement(AdUnit adUnit) {
        int index = AdsGameSpecific.getIndexForPlacementName(adUnit);

        Log.i("WordTrek", "ironsource log: video load call java side:" + index + " - " +
                adUnit.getName() + " - " + adUnit.getAdUnitId());

        // The -1 check runs before the array is indexed, so an unknown placement never reaches
        // loadInProgressArr.
        if(index == -1) {
            return;
        }

        if(isInitDone == false){
            return;
        }
        if(loadInProgressArr[index] > 0) {
            return;
        }

        checkAndLoad(adUnit);
    }

    static public void initAdUnit(AdUnit adUnit){
        // Registers without checking init, unlike updateAdUnit, so units added here before init
        // are copied into the id map by init.
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

}
