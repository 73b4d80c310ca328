package in.mellavo.common;

import android.content.Context;

/**
 * Keeps the context it is given.
 */
public class PSNotifs {
    private static Context context;

    /**
     * Called from PSUtil.init with the main activity; a later call replaces the stored context.
     */
    public static void init(Context c) {
        context = c;
    }
}
