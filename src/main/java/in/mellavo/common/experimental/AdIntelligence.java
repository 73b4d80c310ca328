package in.mellavo.common.experimental;

import android.content.Context;

/**
 * Keeps the context it is given.
 */
public class AdIntelligence {
    private static Context context;

    /**
     * Each call replaces the context kept before.
     */
    public static void init(Context c) {
        context = c;
    }
}
