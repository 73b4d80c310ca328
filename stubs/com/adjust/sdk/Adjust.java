// Stand-in for the Adjust attribution SDK. There is no Adjust server: the first resume tracks a
// session and attributes the install as organic, reporting both to the listeners of the config;
// a deep link that names a tracker (adjust_tracker, with adjust_campaign, adjust_adgroup and
// adjust_creative) re-attributes the install, as a tracker link does. As with Adjust, a field the
// attribution has no value for (campaign, adgroup, creative, click label) stays null. Revenue is
// not sent anywhere.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class Adjust {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static AdjustConfig config;
    private static AdjustAttribution attribution;
    private static String adid;
    private static boolean sessionTracked = false;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        // A fresh random adid is set at once; Adjust's adid comes from its server and stays null
        // until the first session is tracked.
        adid = UUID.randomUUID().toString().replace("-", "");
    }

    public static void onResume() {
        if (config == null || sessionTracked) {
            return;
        }
        sessionTracked = true;
        main.post(() -> {
            AdjustSessionSuccess success = new AdjustSessionSuccess();
            success.message = "Session tracked";
            success.adid = adid;
            success.timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(new Date());
            if (config.sessionSuccessListener != null) config.sessionSuccessListener.onFinishedSessionTrackingSucceeded(success);
            if (attribution == null) attribute("Organic", "Organic", null, null, null);
        });
    }

    public static void onPause() {
    }

    private static void attribute(String trackerToken, String trackerName, String campaign, String adgroup, String creative) {
        AdjustAttribution a = new AdjustAttribution();
        a.trackerToken = trackerToken;
        a.trackerName = trackerName;
        a.network = trackerName;
        a.campaign = campaign;
        a.adgroup = adgroup;
        a.creative = creative;
        a.adid = adid;
        attribution = a;
        if (config != null && config.attributionChangedListener != null) config.attributionChangedListener.onAttributionChanged(a);
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static String getAdid() {
        return adid;
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        if (url == null || url.getQueryParameter("adjust_tracker") == null) {
            return;
        }
        String tracker = url.getQueryParameter("adjust_tracker");
        attribute(tracker, tracker, url.getQueryParameter("adjust_campaign"),
                url.getQueryParameter("adjust_adgroup"), url.getQueryParameter("adjust_creative"));
    }

    public static void trackAdRevenue(String source, JSONObject payload) {
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
    }
}
