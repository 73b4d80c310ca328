package in.mellavo.word_up;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import org.json.JSONObject;

/**
 * The game's runtime config from wf_runtime.json in local storage.
 */
public class Runtime {
    /**
     * Minutes between free spins when the config has none.
     */
    private static final int DEFAULT_SPIN_WHEEL_INTERVAL = 720;
    private static Runtime runtime = null;
    private static Context context = null;

    private int spinWheelInterval = DEFAULT_SPIN_WHEEL_INTERVAL;

    private Runtime() {
    }

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Requires setContext first. Reloads on every call, like Game.get.
     */
    public static Runtime get() throws Exception {
        if (context == null)
            throw new Exception("Runtime context must be initialized before asking for runtime.");
        if (runtime == null)
            runtime = new Runtime();
        runtime.load();
        return runtime;
    }

    private void load() {
        // Reset first so that a failed read or a non-positive value falls back to the default
        // instead of keeping what the previous load found.
        spinWheelInterval = DEFAULT_SPIN_WHEEL_INTERVAL;
        try {
            JSONObject json = new JSONObject(GameSpecific.loadFromLocalStorage("wf_runtime.json"));
            int interval = json.optInt("spinWheelInterval", DEFAULT_SPIN_WHEEL_INTERVAL);
            // Zero and negative intervals are ignored, which keeps getSpinWheelInterval positive.
            if (interval > 0)
                spinWheelInterval = interval;
        } catch (Exception e) {
            // Any failure, such as an unreadable file or malformed JSON, leaves the default in
            // place.
            Log.i("WordTrek", "No data for runtime yet.");
        }
    }

    /**
     * Minutes between free spins; always positive.
     */
    public int getSpinWheelInterval() {
        return spinWheelInterval;
    }
}
