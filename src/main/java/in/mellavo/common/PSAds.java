/*
 * Forwards ad calls to either PSIronSourceAds or PSMaxAds, depending on
 * AdsGameSpecific.mediationType. If the type matches neither constant, the lifecycle and init
 * calls do nothing and handleDartCall returns false. Several forwarders go to ironSource only,
 * whatever the mediation type, and the revenue-tracking setting goes to both. handleDartCall
 * parses the Dart side's arguments and, for MAX, maps each action onto PSMaxAds.
 */
package in.mellavo.common;

import android.app.Activity;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.common.ironSource.PSIronSourceAds;
import in.mellavo.common.max.PSMaxAds;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

/**
 * The ad mediation facade: hands each call on to the mediation that AdsGameSpecific chose,
 * ironSource or AppLovin MAX.
 */
public class PSAds {
    public static final String AD_MEDIATION_IRON_SOURCE = "ironsource";
    public static final String AD_MEDIATION_MAX = "max";

    public static String screen = "";
    public static String puzzleInfo = "";
    /**
     * Cached here and also pushed to both mediations by the setter.
     */
    private static boolean shouldAdjustTrackRevenue = true;
    /**
     * Set true only by the MAX unitsComputed action; nothing in this class sets it back to false.
     */
    private static boolean dartUnitsComputed = false;

    public static boolean isIronsourceMediation() {
        // The constant is compared first, so a null mediationType gives false instead of throwing.
        return AD_MEDIATION_IRON_SOURCE.equals(AdsGameSpecific.mediationType);
    }

    public static boolean isMaxMediation() {
        return AD_MEDIATION_MAX.equals(AdsGameSpecific.mediationType);
    }

    /**
     * If neither mediation matches, no ad SDK is initialised.
     */
    public static void init(Activity activity) {
        if (isIronsourceMediation()) {
            PSIronSourceAds.init(activity);
        } else if (isMaxMediation()) {
            PSMaxAds.init(activity);
        }
    }

    public static void onCreate(Activity activity) {
        if (isIronsourceMediation()) PSIronSourceAds.onCreate();
        else if (isMaxMediation()) PSMaxAds.onCreate();
    }

    public static void onStart(Activity activity) {
        if (isIronsourceMediation()) PSIronSourceAds.onStart();
        else if (isMaxMediation()) PSMaxAds.onStart();
    }

    public static void onRestart(Activity activity) {
        if (isIronsourceMediation()) PSIronSourceAds.onRestart();
        else if (isMaxMediation()) PSMaxAds.onRestart();
    }

    public static void onResume(Activity activity) {
        if (isIronsourceMediation()) PSIronSourceAds.onResume();
        else if (isMaxMediation()) PSMaxAds.onResume();
    }

    public static void onPause(Activity activity) {
        if (isIronsourceMediation()) PSIronSourceAds.onPause();
        else if (isMaxMediation()) PSMaxAds.onPause();
    }

    public static void onStop(Activity activity) {
        if (isIronsourceMediation()) PSIronSourceAds.onStop();
        else if (isMaxMediation()) PSMaxAds.onStop();
    }

    public static void onDestroy(Activity activity) {
        if (isIronsourceMediation()) PSIronSourceAds.onDestroy();
        else if (isMaxMediation()) PSMaxAds.onDestroy();
    }

    public static void onBackPressed(Activity activity) {
        if (isIronsourceMediation()) PSIronSourceAds.onBackPressed();
        else if (isMaxMediation()) PSMaxAds.onBackPressed();
    }

    public static boolean getShouldAdjustTrackRevenue() {
        return shouldAdjustTrackRevenue;
    }

    public static void setShouldAdjustTrackRevenue(boolean value) {
        shouldAdjustTrackRevenue = value;
        // Both mediations receive the value whichever one is active, so they stay in step.
        PSIronSourceAds.setShouldAdjustTrackRevenue(value);
        PSMaxAds.setShouldAdjustTrackRevenue(value);
    }

    /**
     * The user id the mediation reports ads under: the user's PS id.
     */
    public static String getUid() {
        // User.get may throw; any exception gives an empty id instead of reaching the caller.
        try {
            return User.get().getPsId();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isDartUnitsComputed() {
        return dartUnitsComputed;
    }

    /**
     * This and the four update forwarders below always go to ironSource, even when MAX is the
     * mediation type.
     */
    public static void updateCurrentConsentStatus(boolean consented) {
        PSIronSourceAds.updateCurrentConsentStatus(consented);
    }

    public static JSONObject getBaseParamsForDartCall(String action, AdUnit adUnit) {
        return PSIronSourceAds.getBaseParamsForDartCall(action, adUnit);
    }

    public static void updateForAdClick(AdUnit adUnit) {
        PSIronSourceAds.updateForAdClick(adUnit);
    }

    public static void updateForAdView(AdUnit adUnit) {
        PSIronSourceAds.updateForAdView(adUnit);
    }

    public static void updatePlacementStatus(boolean close, int count, AdUnit adUnit) {
        PSIronSourceAds.updatePlacementStatus(close, count, adUnit);
    }

    public static void updatePlacementLoadStatus(boolean success, AdUnit adUnit) {
        PSIronSourceAds.updatePlacementLoadStatus(success, adUnit);
    }

    /**
     * Always goes to PSMaxAds, whatever the mediation type.
     */
    public static void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String type) {
        PSMaxAds.sendDebugAdTrackingWithAdUnitId(adUnit, type);
    }

    /**
     * The Dart side's "mopub" route. ironSource answers it itself; for MAX the same actions are
     * answered through PSMaxAds.
     */
    public static boolean handleDartCall(MethodCall call) {
        // ironSource parses and answers the whole call itself, and its result is returned as it
        // is.
        if (isIronsourceMediation()) {
            return PSIronSourceAds.handleDartCall(call);
        }
        if (!isMaxMediation()) {
            return false;
        }
        // The ad unit is parsed for every action, including those that don't use it, such as
        // configLoaded.
        String action = call.argument("a");
        AdUnit adUnit = AdUnit.createFromJSONStr(call.argument("adUnit"));
        switch (action) {
            case "updateAdUnitIdToUse":
                PSMaxAds.updateAdUnitIdToUse(adUnit);
                return true;
            case "retryAdLoadForced":
            case "retryAdLoad":
                // The forced flag is updated only for unit names already in the map:
                // retryAdLoadForced sets true and retryAdLoad sets false, while an unknown name
                // stays absent.
                if (AdsGameSpecific.adLoadForced.containsKey(adUnit.getName()))
                    AdsGameSpecific.adLoadForced.put(adUnit.getName(), action.equals("retryAdLoadForced"));
                // The load_retry tracking event is sent only when the load call reports success;
                // otherwise false goes back to Dart.
                if (PSMaxAds.loadMediationAdType(adUnit.getMediationAdType(), adUnit.getPsAdType())) {
                    PSMaxAds.sendAdTrackingWithAdUnitId(adUnit, "load_retry");
                    return true;
                }
                return false;
            case "configLoaded":
                AdsGameSpecific.mopubDartConfigLoaded();
                return true;
            case "isPlacementAvailable":
                return PSMaxAds.isPlacementAvailable(adUnit.getName());
            case "isPlacementPlaying":
                return PSMaxAds.isPlacementPlaying(adUnit.getMediationAdType());
            case "loadMopubAdType":
                // Loads by mediation type alone, with 0 as the PS ad type. A non-numeric mType
                // throws NumberFormatException out of handleDartCall.
                return PSMaxAds.loadMediationAdType(Integer.parseInt(call.argument("mType")), 0);
            case "loadPSAdType":
                return PSMaxAds.loadMediationAdType(Integer.parseInt(call.argument("mType")),
                        Integer.parseInt(call.argument("pType")));
            case "unitsComputed":
                // The flag is set before checkAndInitAdUnits runs, so anything that reads
                // isDartUnitsComputed during that call sees true.
                PSMaxAds.updateAdUnits(call.argument("adUnits"));
                dartUnitsComputed = true;
                PSMaxAds.checkAndInitAdUnits();
                return true;
            case "updateMopubConsentStatus": {
                // Only the exact text "true" opts out; anything else, including null or "True",
                // grants consent.
                boolean isOptedOut = "true".equals(call.argument("optedOut"));
                if (isOptedOut) {
                    PSMaxAds.revokeConsent(false);
                } else {
                    PSMaxAds.grantConsent(false);
                }
                // The game is told about the choice after the mediation's consent has been
                // updated, and the reason is passed on as given.
                GameSpecific.updateUserChosenConsentStatusToGame(isOptedOut, call.argument("optReason"));
                return true;
            }
            default:
                // Unrecognised actions return false, so the caller can treat them as unhandled.
                return false;
        }
    }
}
