// Stand-in for the Tapjoy SDK: connects with the app's SDK key and follows the activity lifecycle.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

public class Tapjoy {
    private static boolean connected = false;

    public static void connect(Context context, String sdkKey) {
        // This stub connects at once, while the SDK connects asynchronously.
        connected = sdkKey != null && !sdkKey.isEmpty();
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
