package in.mellavo.pspn;

import android.app.Activity;
import android.content.Context;

import in.mellavo.Util;

/**
 * Data shared between the studio's games: kept under its key in the "pspn_shared" preferences,
 * and data shared by another game handed to the game script.
 */
public class XPromoUtil {
    private static final String SHARED_PREFS = "pspn_shared";
    private static Activity activity;

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static void shareDataBetweenGames(String data, String key) {
        // apply writes to disk asynchronously. Reads in this process see the new value at once.
        activity.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit().putString(key, data).apply();
    }

    public static void gettingSharedData(String key, String data) {
        // Key and data go to the script as one string, in the form key:data.
        Util.sendJSCallBack("xPromoObj.gettingSharedData", key + ":" + data);
    }
}
