package in.mellavo.common.experimental;

import android.app.Activity;

/**
 * Keeps the activity it is given.
 */
public class Speak {
    private static Activity activity;

    /**
     * Each call replaces the activity kept before.
     */
    public static void setActivity(Activity a) {
        activity = a;
    }
}
