package in.mellavo.common;

import android.content.Context;

/**
 * Keeps the context it is given.
 */
public class Controller {
    private static Context context;

    /**
     * The static field holds this context until it is replaced.
     */
    public static void setContext(Context c) {
        context = c;
    }
}
