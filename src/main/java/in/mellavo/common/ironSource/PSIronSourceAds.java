/*
 * Bridges the IronSource ad SDK to a Flutter/Dart layer and the game's own hooks, for
 * interstitial, banner and rewarded-video units held by three per-type helper classes. Dart calls
 * arrive in handleDartCall, which dispatches loads, availability checks, unit-id updates and
 * consent changes to those helpers by mediation ad type. Results come back out as JSON payloads
 * sent through FlutterBridge, each built on getBaseParamsForDartCall, plus tracking counters and
 * hooks into AdsGameSpecific. All state is static, so init must run first: it stores the activity,
 * builds the unit maps and the sequence list, registers the impression listener, applies consent
 * and then starts the SDK.
 */
package in.mellavo.common.ironSource;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import io.flutter.plugin.common.MethodCall;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// Mediation ad types: 1 = interstitial, 2 = banner, 3 = rewarded video. PS ad type 4 = flutter banner.
public class PSIronSourceAds{
    /**
     * Sent under the "route" key of every outgoing JSON payload built here, both in
     * getBaseParamsForDartCall and in updateCurrentConsentStatus.
     */
    private static final String FLUTTER_ROUTE_NAME = "mopub";
    public static final String BANNER_PREFIX = "BANNER", BANNER_FLUTTER = "BANNER_FLUTTER";
    /**
     * Units ordered by their own sequence number, so index i holds the unit whose getSequence() is
     * i. It is null until initAdUnitSequence runs, and updateAdUnits reads it to map a Dart id
     * list onto units by position.
     */
    private static ArrayList<AdUnit> adUnitsInSequence = null;
    private static Boolean mopubInitComplete = false;
    /**
     * Set to true by mopubDartUnitsComputed. checkAndInitAdUnits acts only while this flag and
     * mopubInitComplete are both true.
     */
    private static Boolean dartUnitsComputed = false;
    private static Boolean consentToBeGranted = false;
    /**
     * Starts true and gates the Adjust revenue call in the impression listener;
     * setShouldAdjustTrackRevenue changes it.
     */
    private static Boolean shouldAdjustTrackRevenue = true;
    /**
     * Stored by init and handed to the three helper classes. onResume, onPause and the Firebase
     * instance in the impression listener all read it, so they need init to have run first.
     */
    private static Activity activity = null;

    public static String puzzleInfo = "";
    /**
     * Written by outside callers. Tracking calls pass it as a field, and the impression listener
     * appends it to the network name.
     */
    public static String screen = "";

    /**
     * The listener instance is kept so that onDestroy can remove the same object it registered.
     */
    private static ImpressionDataListener mImpressionListener;

    //runs in ui thread in brackets as arg below
    public static void checkAndInitAdUnits(){
        Log.i("WordTrek", "ironsource log: checkAndInitAdUnits "+ dartUnitsComputed+" "+ mopubInitComplete);
        if(dartUnitsComputed && mopubInitComplete){
            activity.runOnUiThread(new Runnable(){
                public void run(){
                }
            });
        }

    }

    /**
     * Asks the rewarded-video helper first and falls back to the banner helper only when that
     * returns null. The result is null when neither helper returns a unit.
     */
    public static AdUnit getAdUnitForAdUnitId(String adId){
        AdUnit unit;
        unit = PSIronSourceRewardedVideos.getAdUnitForAdUnitId();
        if(unit != null) return unit;
        unit = PSIronSourceBanners.getAdUnitForAdUnitId();
        return unit;
    }

    /**
     * Builds a fresh merged map on every call. Any name that no type's map holds returns null, and
     * every caller below treats that as "not ours".
     */
    public static AdUnit getAdUnitForPlacementName(String placementName){
        HashMap<String, AdUnit> units;
        units = new HashMap<>(PSIronSourceRewardedVideos.getAdUnitsMap());
        // The maps are merged into a copy, so the rewarded map keeps only rewarded units. A later
        // putAll overwrites an earlier entry that has the same placement name.
        units.putAll(PSIronSourceInterstitials.getAdUnitsMap());
        units.putAll(PSIronSourceBanners.getAdUnitsMap());
        return units.get(placementName);
    }

    /**
     * Action "a" selects the branch. The "adUnit" JSON string is parsed for every action, even
     * those that ignore it. Cases that break return true, cases that return pass their own result,
     * and an unknown action returns false.
     */
    public static boolean handleDartCall(MethodCall call){
        String action = call.argument("a"),
                adUnitStr = call.argument("adUnit");
        AdUnit adUnit;

        Log.i("WordTrek", "ironsource log: handle Dart Call - adUnit:"+ adUnitStr);

        adUnit = AdUnit.createFromJSONStr(adUnitStr);

        switch (action){
            case "updateAdUnitIdToUse":
                updateAdUnitIdToUse(adUnit);
                break;
            case "retryAdLoadForced":
                // The forced flag is set only for names already present as keys, so this call
                // never adds keys to adLoadForced.
                if(AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) AdsGameSpecific.adLoadForced.put(adUnit.getName(), true);
                if(loadMediationAdType(adUnit.getMediationAdType(), adUnit.getPsAdType())){
                    sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                    return true;
                }
                return false;
            case "retryAdLoad":
                boolean res;
                // Same as the forced retry, except the flag is cleared first. The load result is
                // returned whether or not it succeeded.
                if(AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
                res = loadMediationAdType(adUnit.getMediationAdType(), adUnit.getPsAdType());
                if(res){
                    sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                }
                return res;
            case "configLoaded":
                mopubDartConfigLoaded();
                break;
            case "isPlacementAvailable":
                return isPlacementAvailable(adUnit.getName());
            case "isPlacementPlaying":
                return isPlacementPlaying(adUnit.getMediationAdType());
            case "loadMopubAdType":
                // mType arrives as a string and is parsed. A psAdType of 0 is not 4, so a banner
                // request here still goes to the banner bids.
                return loadMediationAdType(Integer.parseInt(call.argument("mType")), 0); //second param not needed here
            case "loadPSAdType":
                return loadMediationAdType(Integer.parseInt(call.argument("mType")),
                        Integer.parseInt(call.argument("pType")));
            case "unitsComputed":
                mopubDartUnitsComputed(call.argument("adUnits"));
                break;
            case "updateMopubConsentStatus":
                return updateCurrentConsentStatusFromDart(call.argument("optedOut"), call.argument("optReason"));
            default:
                return false;

        }

        return true;

    }

    /**
     * Dispatches by mediation type and passes psAdType on. For example, (2, 4) returns false
     * because the Flutter banner loads itself, (2, 2) returns PSIronSourceBanners.getBids(2), and
     * an unknown type such as 5 returns false.
     */
    public static boolean loadMediationAdType(int mediationAdType, int psAdType){
        switch (mediationAdType){
            case 2:
                if(psAdType == 4) return false;
                return PSIronSourceBanners.getBids(psAdType);
            case 1:
                return PSIronSourceInterstitials.getBids(psAdType);
            case 3:
                return PSIronSourceRewardedVideos.getBids(psAdType);
        }

        return false;
    }

    public static boolean isPlacementPlaying(int mediationAdType){
        //TODO need to implement this
        return false;
    }

    /**
     * Rewarded and interstitial placements ask their helper. Any banner placement reports true
     * without a check, and an unknown name reports false.
     */
    public static boolean isPlacementAvailable(String placementName){
        AdUnit adUnit = getAdUnitForPlacementName(placementName);
        if(adUnit == null){
            return false;
        }
        switch (adUnit.getMediationAdType()){
            case 3:
                return PSIronSourceRewardedVideos.isPlacementAvailable(placementName);
            case 1:
                return PSIronSourceInterstitials.isPlacementAvailable(placementName);
            case 2:
                return true;

        }

        return false;
    }


    /**
     * Splits a colon-separated list and stops at the first available name. For "rv_a:int_b", if
     * rv_a is available, int_b is never checked. An empty string gives one empty name, which
     * normally finds no unit and so returns false.
     */
    public static boolean isAnyPlacementAvailable(String placementNames){
        String[] pNames = placementNames.split(":");
        for(int i=0;i<pNames.length; i++){
            if(isPlacementAvailable(pNames[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * Unknown placement names are ignored. Flutter banners (psAdType 4) are skipped because their
     * side loads them.
     */
    public static void loadAdForPlacement(String placementName){
        AdUnit unit = getAdUnitForPlacementName(placementName);
        if(unit == null){
            return;
        }
        switch (unit.getMediationAdType()){
            case 3:
                PSIronSourceRewardedVideos.loadAdForPlacement(unit);
                break;
            case 1:
                PSIronSourceInterstitials.loadAdForPlacement(unit);
                break;
            case 2:
                if(unit.getPsAdType() != 4) PSIronSourceBanners.load(); //flutter implementation does this job by itself
                break;
        }
    }

    /**
     * Unlike the "any" helpers, this loads every listed name in order with no early stop.
     */
    public static void loadAdForPlacements(String placementNames){
        String[] pNames = placementNames.split(":");
        for(int i=0;i<pNames.length; i++){
            loadAdForPlacement(pNames[i]);
        }
    }

    /**
     * Tries names in list order and returns on the first successful show. A name that is available
     * but fails to show moves on to the next, so for "rv_a:int_b" a failed rv_a show still tries
     * int_b.
     */
    public static boolean showAnyPlacementAvailable(String placementNames, String tag, String finishTag){
        String[] pNames = placementNames.split(":");
        for(int i=0;i<pNames.length; i++){
            if(isPlacementAvailable(pNames[i])){
                if(showPlacement(pNames[i], tag, finishTag)) return true;
            }
        }
        return false;
    }

    /**
     * An unknown name also clears the banner helper's should-show flag before returning false.
     * Only non-Flutter banner placements are actually hidden.
     */
    public static boolean hidePlacement(String placementName, String tag, String finishTag){
        AdUnit unit = getAdUnitForPlacementName(placementName);
        if(unit == null){
            PSIronSourceBanners.setShouldShowPlacement(false);
            return false;
        }
        if(unit.getMediationAdType() != 2) return false;
        if(unit.getPsAdType() == 4) return false; //flutter implementation does this job by itself
        return PSIronSourceBanners.hidePlacement(tag, finishTag);
    }

    /**
     * Routes the show to the helper for the unit's type. Flutter banners and unknown names return
     * false.
     */
    public static boolean showPlacement(String placementName, String tag, String finishTag){
        AdUnit unit = getAdUnitForPlacementName(placementName);
        if(unit == null){
            return false;
        }
        switch (unit.getMediationAdType()){
            case 3:
                return PSIronSourceRewardedVideos.showPlacement(placementName, tag, finishTag);
            case 1:
                return PSIronSourceInterstitials.showPlacement(placementName, tag, finishTag);
            case 2:
                if(unit.getPsAdType() == 4) return false; //flutter implementation does this job by itself
                return PSIronSourceBanners.showPlacement(tag, finishTag);

        }

        return false;
    }

    /**
     * The text comes from the SDK error's toString. A 30-character message is returned whole,
     * while an 80-character one loses its last 30 characters.
     */
    public static String getErrorStringForTracking(IronSourceError src){
        String tstr = src.toString();
        // Cuts the text to at most 50 characters.
        return tstr.substring(0,Math.min(tstr.length(),50));
    }

    /**
     * Records an "ad_tracking_is" counter with the unit's track fields, the event type, the
     * current screen, the online state as a string and the unit id. A null unit is only logged and
     * nothing is tracked.
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String type){
        if(adUnit == null){
            Log.i("WordTrek", "ironsource log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("ad_tracking_is", adUnit.getTrackP(), type, screen, ""+PSUtil.isOnline(), adUnit.getTrackG(),
                adUnit.getAdUnitId(), "", "");
    }

    /**
     * Same counter as the two-argument form, but the caller's p2 and p3 replace the online state
     * and getTrackG(). The impression listener passes empty strings for both.
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String type, String p2, String p3){
        if(adUnit == null){
            Log.i("WordTrek", "ironsource log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("ad_tracking_is", adUnit.getTrackP(), type, screen, p2, p3,
                adUnit.getAdUnitId(), "", "");
    }

    /**
     * Same fields as the two-argument tracker, but they go to the "debug" counter.
     */
    public static void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String type){
        if(adUnit == null){
            Log.i("WordTrek", "ironsource log: BAD LOGIC - adUnit match failed in tracking");
            return;
        }

        Track.trackCounter("debug", adUnit.getTrackP(), type, screen, ""+PSUtil.isOnline(), adUnit.getTrackG(),
                adUnit.getAdUnitId(), "", "");
    }

    /**
     * This payload carries no adUnit. A failed JSON put is swallowed, so the message is still sent
     * with whatever keys were added.
     */
    public static void updateSessionInfo(boolean retry, int priority){
        Log.i("WordTrek", "ironsource log: updateSessionInfo "+retry+" - "+ priority);
        String action = "updateSessionInfo";
        JSONObject baseParams = getBaseParamsForDartCall(action, null);
        try {
            baseParams.put("reset", retry);
            baseParams.put("variant", priority);
        } catch (Exception e){

        }
        FlutterBridge.sendDataToFlutterModule(baseParams.toString(), false);

    }

    /**
     * A null unit records a debug counter and returns, so Flutter gets no bid status for it. The
     * expiry value t is passed through unchanged as expireTimestamp.
     */
    public static void updatePlacementBidStatus(AdUnit adUnit, boolean success, long t){
        if(adUnit == null){
            Track.trackCounter("debug", "ad_tracking_is", "bid_status", success + "", "ad_unit_null", "", "", "", "");
            return;
        }
        String action = "updatePlacementBidStatus";
        JSONObject baseParams = getBaseParamsForDartCall(action, adUnit);
        try {
            baseParams.put("success", success);
            baseParams.put("expireTimestamp", t);
        } catch (Exception e){

        }
        FlutterBridge.sendDataToFlutterModule(baseParams.toString(), false);
    }

    /**
     * A null unit records a debug counter, but the status is still forwarded to the game and to
     * Flutter, just without an adUnit key. The forced-load flag is cleared before the game hook
     * runs, and Flutter is told last.
     */
    public static void updatePlacementLoadStatus(boolean success, AdUnit adUnit){
        if(adUnit == null){
            Track.trackCounter("debug", "ad_tracking_is", "placement_load_status",success + "", "ad_unit_null", "", "", "", "");
        }

        String action = "updatePlacementLoadStatus";
        JSONObject baseParams = getBaseParamsForDartCall(action, adUnit);
        try {
            baseParams.put("success", success);
        } catch (Exception e){

        }
        if(adUnit != null && AdsGameSpecific.adLoadForced.containsKey(adUnit.getName())) AdsGameSpecific.adLoadForced.put(adUnit.getName(), false);
        AdsGameSpecific.updatePlacementLoadStatus(success, adUnit);
        FlutterBridge.sendDataToFlutterModule(baseParams.toString(), false);
    }

    /**
     * As with the load status, a null unit is counted in debug and the message is still sent
     * without an adUnit key.
     */
    public static void updatePlacementStatus(boolean close, int count, AdUnit adUnit){
        if(adUnit == null){
            Track.trackCounter("debug", "ad_tracking_is", "placement_status",close + "", "ad_unit_null", "", "", "", "");
        }

        String action = "updatePlacementStatus";
        JSONObject baseParams = getBaseParamsForDartCall(action, adUnit);
        try {
            baseParams.put("close", close);
            baseParams.put("count", count);
        } catch (Exception e){

        }
        FlutterBridge.sendDataToFlutterModule(baseParams.toString(), false);
    }

    /**
     * Only the game hook runs here; no Flutter message is sent for a view.
     */
    public static void updateForAdView(AdUnit adUnit){

        AdsGameSpecific.afterView(adUnit);
    }

    public static void updateForAdClick(AdUnit adUnit){
        String action = "updateForAdClick";
        JSONObject baseParams = getBaseParamsForDartCall(action, adUnit);
        FlutterBridge.sendDataToFlutterModule(baseParams.toString(), false);
    }


    /**
     * Flutter receives the priority value before the game's afterImpression hook runs. The
     * impression listener always passes 1.
     */
    public static void updateAdUnitAfterImpression(int v, AdUnit adUnit){
        String action = "updateAdUnitAfterImpression";
        JSONObject baseParams = getBaseParamsForDartCall(action, adUnit);
        try {
            baseParams.put("priority", v);
        } catch (Exception e){

        }
        FlutterBridge.sendDataToFlutterModule(baseParams.toString(), false);
        AdsGameSpecific.afterImpression(adUnit);
    }

    /**
     * Hands a unit parsed from Dart to its type's helper. An unknown mediation type changes
     * nothing.
     */
    public static void updateAdUnitIdToUse(AdUnit adUnit){
        switch (adUnit.getMediationAdType()){
            case 2:
                PSIronSourceBanners.updateAdUnit(adUnit);
                break;
            case 1:
                PSIronSourceInterstitials.updateAdUnit(adUnit);
                break;
            case 3:
                PSIronSourceRewardedVideos.updateAdUnit(adUnit);
                break;
        }
    }

    /**
     * Fills the list with placeholder units from createFromJSONStr(null) so set() can write by
     * index. For example, units with sequences 2, 0 and 1 end up as [seq0, seq1, seq2]. Sequences
     * must be unique and lie in 0..size-1: a value equal to size throws IndexOutOfBoundsException,
     * and a duplicate overwrites one unit and leaves a placeholder behind. Units sharing a
     * placement name collapse in the merge, which shrinks size.
     */
    private static void initAdUnitSequence(){
        Map<String, AdUnit> uList;
        uList = new HashMap<>(PSIronSourceRewardedVideos.getAdUnitsMap());
        uList.putAll(PSIronSourceInterstitials.getAdUnitsMap());
        uList.putAll(PSIronSourceBanners.getAdUnitsMap());
        Iterator<Map.Entry<String, AdUnit>> adUnitIterator = uList.entrySet().iterator();
        int size = uList.size();

        adUnitsInSequence = new ArrayList<AdUnit>(size);
        for(int i=0; i< size; i++){
            adUnitsInSequence.add(AdUnit.createFromJSONStr(null));
        }

        while (adUnitIterator.hasNext()){
            Map.Entry<String, AdUnit> next = adUnitIterator.next();
            adUnitsInSequence.set(next.getValue().getSequence(), next.getValue());
        }
    }

    /**
     * The order matters: the helpers get the activity before their init, the unit maps exist
     * before the sequence list is built from them, and the listener and consent are set before the
     * SDK is initialised. The banner helper is initialised only after that, and it ends by
     * requesting interstitial bids with psAdType 1.
     */
    public static void init(Activity act){

        Log.d("WordTrek", "Ironsource init is called");
        activity = act;
        PSIronSourceBanners.setActivity(activity);
        PSIronSourceInterstitials.setActivity(activity);
        PSIronSourceRewardedVideos.setActivity(activity);
        AdsGameSpecific.initAdUnitMaps();
        initAdUnitSequence();
        initImpressionDataListener();
        PSIronSourceRewardedVideos.init();
        PSIronSourceInterstitials.init();
        updateConsentStatus();
        IronSource.shouldTrackNetworkState(GameSpecific.getActivity(), true);
        // Initialises the SDK once for each of the three ad unit types, always with the same app
        // key.
        IronSource.init(act, "YOUR_IRONSOURCE_APP_KEY",IronSource.AD_UNIT.REWARDED_VIDEO);
        IronSource.init(act, "YOUR_IRONSOURCE_APP_KEY",IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.init(act, "YOUR_IRONSOURCE_APP_KEY",IronSource.AD_UNIT.BANNER);
        PSIronSourceBanners.init();
        PSIronSourceInterstitials.getBids(1);
    }


    public static void initImpressionDataListener(){
        mImpressionListener = new ImpressionDataListener() {

            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {

                Log.d("WordTrek", "mopub log: impression data received:"+ impressionData);

                // A null impression returns early, so nothing is tracked, updated or reported for
                // it.
                if(impressionData == null) return;

                String encryptedCpm = "";
                try {
                    if(impressionData != null && impressionData.getEncryptedCPM() != null){
                        Log.i("ILRD", "mopub log: impression data adUnitId= data");
                        encryptedCpm = impressionData.getEncryptedCPM();
                    }

                } catch (Exception e){
                    Log.i("ILRD", "mopub log: impression data adUnitId2= "+ e.toString());
                    e.printStackTrace();
                }

                try {
                    String revenue = "";
                    // The encrypted CPM is preferred when present. Otherwise the numeric revenue
                    // is turned into text, so a revenue of 0.0012 with no encrypted CPM gives
                    // "0.0012".
                    if (!encryptedCpm.equals("")) revenue += encryptedCpm;
                    else revenue += impressionData.getRevenue()+"";

                    // When screen is "level", the network name gets ".level" appended. The default
                    // empty screen is not null, so the network name gets a bare "." appended.
                    String debugExtra = (screen != null)?("."+screen):"";

                    Track.trackCounter("ironsource_ilrd", impressionData.getInstanceId(), impressionData.getInstanceName(),
                            impressionData.getSegmentName(), impressionData.getAdNetwork()+debugExtra, impressionData.getAuctionId(),
                            revenue, "", "");

                    // Banner impressions also record a "success" event against the banner helper's
                    // current unit.
                    if (impressionData.getAdUnit().equalsIgnoreCase("banner")) {
                        sendAdTrackingWithAdUnitId(PSIronSourceBanners.getAdUnitForAdUnitId(), "success","","");
                    }
                    // Both the priority update and the game hook are driven from this lookup. If
                    // it returns null, the payload simply has no adUnit.
                    updateAdUnitAfterImpression(1, getAdUnitForAdUnitId(impressionData.getAdUnit()));

                    // Sends the SDK's full data map to Adjust, unless revenue tracking has been
                    // switched off through setShouldAdjustTrackRevenue.
                    if(getShouldAdjustTrackRevenue()) Adjust.trackAdRevenue("mopub", impressionData.getAllData());

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

                    Bundle bundle = new Bundle();
                    // Both the id and the name fields get the impression's ad unit type string.
                    bundle.putString("adunit_id", impressionData.getAdUnit());
                    bundle.putString("adunit_name", impressionData.getAdUnit());
                    bundle.putString("publisher_revenue", ""+ impressionData.getRevenue());
                    bundle.putString("network_name", impressionData.getAdNetwork());
                    bundle.putString("precision", impressionData.getPrecision());

                    mFirebaseAnalytics.logEvent("ad_impression_shown", bundle);

                    Log.d("WordTrek", "ironsource log: impression data received:" + impressionData.getInstanceId() + " - " + impressionData.getInstanceName() + " - " + impressionData.getAdUnit()+
                            " - " + impressionData.getAuctionId() + "-" + impressionData.getPrecision() + " - " + debugExtra +" - "+revenue);

                } catch (Exception e){
                    // Any exception in the tracking block is caught here, so a failing step skips
                    // every step after it but does not reach the SDK.
                    e.printStackTrace();
                }

            }
        };

        // onDestroy removes this same stored instance.
        IronSource.addImpressionDataListener(mImpressionListener);
    }

    /**
     * Sets the new id on the unit object returned by the merged lookup, then passes that unit to
     * its type's helper. An unknown placement name is logged and ignored.
     */
    public static void updateMopubIdToUse(String placementName, String iId, String tag){
        Log.i("WordTrek", "ironsource log: mopub priority - setting for ad unit:" + placementName+" - "+ iId);
        AdUnit adUnit = getAdUnitForPlacementName(placementName);

        if(adUnit == null){
            Log.i("WordTrek", "ironsource log: mopub priority - no match found for adUnitName:" + placementName+" - "+ iId);
            return;
        }

        adUnit.setAdUnitId(iId);

        switch (adUnit.getMediationAdType()){
            case 2:
                PSIronSourceBanners.updateAdUnit(adUnit);
                break;
            case 1:
                PSIronSourceInterstitials.updateAdUnit(adUnit);
                break;
            case 3:
                PSIronSourceRewardedVideos.updateAdUnit(adUnit);
                break;
        }
    }

    /**
     * Every payload gets route, action and isTablet, plus the unit's JSON when a unit is given. A
     * put failure is swallowed and the object is returned with whatever keys were added.
     */
    public static JSONObject getBaseParamsForDartCall(String action, AdUnit adUnit){
        JSONObject baseParams = new JSONObject();
        try {
            baseParams.put("route", FLUTTER_ROUTE_NAME);
            baseParams.put("action", action);
            baseParams.put("isTablet", PSUtil.isTablet());
            if(adUnit != null) baseParams.put("adUnit", adUnit.getJSONObject());

        } catch (Exception e){

        }
        return baseParams;
    }

    /**
     * Needs initAdUnitSequence to have run first. Otherwise the null list throws, and the catch
     * below only logs it, so no ids are applied.
     */
    public static void updateAdUnits(String jsonStr){
        JSONArray adUnits = null;
        try {
            adUnits = new JSONArray(jsonStr);
            int len = adUnits.length();
            AdUnit adUnit;
            for(int i=0; i< len; i++){
                // Index i of the incoming JSON array maps to the unit whose sequence is i. An
                // array longer than the list throws, and the catch below only logs it.
                adUnit = adUnitsInSequence.get(i);
                adUnit.setAdUnitId(adUnits.getString(i));
                // Only banner and rewarded units are handed on here; an interstitial keeps the
                // new id on its unit.
                switch (adUnit.getMediationAdType()){
                    case 2:
                        PSIronSourceBanners.updateAdUnit(adUnit);
                        break;
                    case 3:
                        PSIronSourceRewardedVideos.updateAdUnit(adUnit);
                        break;

                }
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.i("WordTrek", "ironsource log: updateAdUnits - Unable to parse as json - " + jsonStr);
        }

    }
    public static void mopubDartConfigLoaded(){
        Log.i("WordTrek", "ironsource log: mopubDartConfigLoaded");
        AdsGameSpecific.mopubDartConfigLoaded();
    }


    /**
     * The ids are applied before the flag is set, so checkAndInitAdUnits sees the updated units.
     */
    public static void mopubDartUnitsComputed(String jsonStr){
        Log.i("WordTrek", "ironsource log: mopubDartUnitsComputed - "+ jsonStr);
        updateAdUnits(jsonStr);
        dartUnitsComputed = true;
        checkAndInitAdUnits();
    }

    public static void shouldShowFlutterBanner(boolean show){
        PSIronSourceBanners.setShouldShowFlutterBanner(show);
    }

    /**
     * Nulling the field makes a second call skip the removal.
     */
    public static void onDestroy(){
        if(mImpressionListener != null) IronSource.removeImpressionDataListener(mImpressionListener);
        mImpressionListener = null;
    }

    public static void onCreate(){

    }
    public static void onStart(){

    }
    public static void onStop(){

    }

    public static void onRestart(){

    }

    /**
     * Passes the stored activity to the SDK, so init must have run first.
     */
    public static void onResume(){
        IronSource.onResume(activity);
    }
    public static void onPause(){
        IronSource.onPause(activity);
    }

    public static void onBackPressed(){

    }

    public static boolean getShouldAdjustTrackRevenue(){
        return shouldAdjustTrackRevenue;
    }

    public static void setShouldAdjustTrackRevenue(boolean s){
        shouldAdjustTrackRevenue = s;
    }

    public static void resetRetryCount(int i){
    }

    /**
     * Reads the game's privacy policy status, then grants or revokes. Either path sets the SDK
     * consent and the do_not_sell metadata, then reports the result to the game and to Flutter.
     */
    public static void updateConsentStatus(){
        consentToBeGranted = AdsGameSpecific.getGamePrivacyPolicyStatus();
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: " + consentToBeGranted);
        if(consentToBeGranted) {
            grantAllConsents();
        }else{
            revokeAllConsents();
        }
    }

    public static void grantAllConsents(){

        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: going to call grant consent: " + consentToBeGranted);
        grantConsent();
    }

    public static void revokeAllConsents(){
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: going to call revoke consent: " + consentToBeGranted);
        revokeConsent();
    }

    /**
     * Consent true goes with do_not_sell "false". revokeConsent below sets the opposite pair.
     */
    public static void grantConsent(){
        IronSource.setConsent(true);
        IronSource.setMetaData("do_not_sell", "false");
        updateCurrentConsentStatus(true);
    }

    public static void revokeConsent(){
        IronSource.setConsent(false);
        IronSource.setMetaData("do_not_sell", "true");
        updateCurrentConsentStatus(false);
    }

    /**
     * The game is told first. Flutter then gets "status" as the string "true" or "false", not as a
     * JSON boolean.
     */
    public static void updateCurrentConsentStatus(boolean consented){
        GameSpecific.updateCurrentConsentStatusToGame(consented);
        JSONObject baseParams = new JSONObject();
        try {
            baseParams.put("route", FLUTTER_ROUTE_NAME);
            baseParams.put("action", "updateConsentStatus");
            baseParams.put("status", ""+consented);
        } catch (Exception e){

        }
        FlutterBridge.sendDataToFlutterModule(baseParams.toString(), false);
    }

    /**
     * Only the exact string "true" counts as opted out. "TRUE", "yes" or any other value grants
     * consent, and a null optedOut throws. The user's choice is passed to the game after consent
     * is applied, and the method always returns true.
     */
    private static boolean updateCurrentConsentStatusFromDart(String optedOut, String optReason){
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: got call from dart to native: " + optedOut + ":" + optReason);
        boolean isOptedOut = optedOut.equals("true");
        if(isOptedOut){
            revokeAllConsents();
        }else{
            grantAllConsents();
        }
        GameSpecific.updateUserChosenConsentStatusToGame(isOptedOut, optReason);
        return true;
    }

}
