package in.mellavo.common;

import in.mellavo.AdsGameSpecific;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.max.PSMaxAds;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

/**
 * The studio's own cross-promotion ads, loaded and shown by the Flutter module. They stand in for
 * a rewarded video when no mediation ad is ready.
 */
public class PSXpromoAds {
    /**
     * Name the Flutter module uses to route messages to the cross-promotion ads handler.
     */
    private static final String FLUTTER_ROUTE_NAME = "psXpromoAds";
    private static boolean adAvailable = false;

    public static boolean canShowPSXpromoAds() {
        return adAvailable;
    }

    /**
     * True when every placement asked for is a rewarded video.
     */
    public static boolean checkIfOnlyRewardedVideosReq(String[] placementNames) {
        for (String placementName : placementNames) {
            AdUnit adUnit = PSMaxAds.getAdUnitForPlacementName(placementName);
            // A placement with no ad unit, or with any mediation ad type other than 3, makes the
            // whole check false.
            if (adUnit == null || adUnit.getMediationAdType() != 3) {
                return false;
            }
        }
        // An empty array gets through the loop untouched, so this makes it false.
        return placementNames.length > 0;
    }

    public static void showPlacement() {
        // Cleared before the show request, so canShowPSXpromoAds stays false until Dart sends a
        // new updateAvailability.
        adAvailable = false;
        JSONObject params = new JSONObject();
        try {
            params.put("route", FLUTTER_ROUTE_NAME);
            params.put("action", "show");
        } catch (Exception ignored) {
        }
        FlutterBridge.sendDataToFlutterModule(params.toString(), true);
    }

    /**
     * Action "updateAvailability" (available: "true"/"false") and "adClosed" (rewarded:
     * "true"/"false"), which grants the video reward or reports the video closed.
     */
    public static void handleDartCall(MethodCall call) {
        String action = call.argument("a");
        if ("updateAvailability".equals(action)) {
            // Any value but the string "true", a missing one included, marks the ad unavailable.
            adAvailable = "true".equals(call.argument("available"));
        } else if ("adClosed".equals(action)) {
            if ("true".equals(call.argument("rewarded"))) {
                AdsGameSpecific.grantVideoReward();
            } else {
                AdsGameSpecific.rewardedVideoClosed();
            }
        }
    }
}
