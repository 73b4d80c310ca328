/*
 * Sends events and user properties to Firebase Analytics once init has set the instance. Before
 * that, events and properties are silently dropped, but logException still writes to logcat.
 * setDeviceInfo does not go to Firebase at all: it writes into the shared tracking parameter map
 * kept by MellaVoParams.
 */
package in.mellavo.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Analytics events and user properties over Firebase Analytics, device info in the common
 * tracking parameters, and exception logging.
 */
public class Analytics {
    /**
     * Stays null until init runs; every Firebase call in this class checks for that.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    public static void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Every event method goes through this check, so a call made before init is lost rather than
     * queued.
     */
    private static void logEvent(String name, Bundle params) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(name, params);
        }
    }

    /**
     * The stack trace goes only to logcat; the Firebase event carries just the exception's text
     * from String.valueOf.
     */
    public static void logException(Exception e) {
        Log.e("WordTrek", "Exception: " + e, e);
        Bundle params = new Bundle();
        params.putString("message", String.valueOf(e));
        logEvent("app_exception", params);
    }

    /**
     * Only writes to logcat; nothing is uploaded.
     */
    public static void sendReport(String report) {
        Log.i("WordTrek", "Report: " + report);
    }

    public static void setUserProperty(String key, String value) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty(key, value);
        }
    }

    /**
     * Each ad_ key of the install's attribution becomes a user property.
     */
    public static void updatePostInstallAdjustInfo(Map<String, String> params) {
        // The prefix match is case-sensitive: from {"ad_network":"x","campaign":"y"} only
        // ad_network becomes a property, and its value is passed on as given, including null.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().startsWith("ad_")) {
                setUserProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Device info goes with every tracking upload, under the TRACK_ keys.
     */
    public static void setDeviceInfo(String cpu, String width, String height, String model, String deviceId, String country, String online) {
        // Writes straight into the live shared map, so these values go with later uploads.
        // String.valueOf turns a null argument into the text "null".
        Map<String, String> params = MellaVoParams.getInstance().getPsCommonParameters().getParameters();
        params.put(PSConstants.TRACK_CPU_ARCH, String.valueOf(cpu));
        params.put(PSConstants.TRACK_DEVICE_WIDTH, String.valueOf(width));
        params.put(PSConstants.TRACK_DEVICE_HEIGHT, String.valueOf(height));
        params.put(PSConstants.TRACK_DEVICE_MODEL, String.valueOf(model));
        params.put(PSConstants.TRACK_DEVICE_ID, String.valueOf(deviceId));
        params.put(PSConstants.TRACK_COUNTRY, String.valueOf(country));
        params.put(PSConstants.TRACK_ONLINE, String.valueOf(online));
    }

    public static void setAppOpen() {
        logEvent("app_open", new Bundle());
    }

    public static void syncFirebaseEvent(String name, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        logEvent(name, params);
    }

    public static void triggerAdsAdjustEvents(String source) {
        Bundle params = new Bundle();
        params.putString("source", source);
        logEvent("ad_loaded", params);
    }

    public static void purchaseBegin(float price, String currency, String itemId, String itemType, String itemName) {
        Bundle params = new Bundle();
        // The float price is widened to a double, so 0.99f is stored as 0.9900000095367432.
        params.putDouble("value", price);
        params.putString("currency", currency);
        params.putString("item_id", itemId);
        params.putString("item_category", itemType);
        params.putString("item_name", itemName);
        logEvent("begin_checkout", params);
    }

    public static void purchase(boolean success, float price, String currency, String itemId, String itemType, String itemName,
                                String orderId, String purchaseData, String signature) {
        Bundle params = new Bundle();
        params.putBoolean("success", success);
        params.putDouble("value", price);
        params.putString("currency", currency);
        params.putString("item_id", itemId);
        params.putString("item_category", itemType);
        params.putString("item_name", itemName);
        params.putString("transaction_id", orderId);
        logEvent("purchase", params);
    }

    public static void sendPurchaseVerificationEvents(String source, boolean success, double price, String currency) {
        Bundle params = new Bundle();
        params.putBoolean("success", success);
        params.putDouble("value", price);
        params.putString("currency", currency);
        logEvent("purchase_verification", params);
    }
}
