package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import org.json.JSONObject;

/**
 * The experiments the game script stores in wf_experiments.json: experiment name to the chosen
 * variant.
 */
public class Experiment {
    /**
     * The variant of an experiment that is not set; numeric, since callers parse some variants.
     */
    public static final String DEFAULT_VARIANT = "0";
    /**
     * get reloads on every call, but getChosenVariant loads only when it creates the instance, so
     * it can return variants older than the file.
     */
    private static Experiment experiment = null;
    private static Context context = null;

    private JSONObject variants = new JSONObject();

    private Experiment() {
    }

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Reloads the stored experiments from local storage on every call.
     */
    public static Experiment get() throws Exception {
        if (experiment == null)
            experiment = new Experiment();
        experiment.load();
        return experiment;
    }

    private void load() {
        try {
            // When this parse fails, variants keeps its previous contents, which are empty on
            // first load.
            variants = new JSONObject(GameSpecific.loadFromLocalStorage("wf_experiments.json"));
        } catch (Exception e) {
            Log.i("WordTrek", "No data for experiments yet.");
        }
    }

    public boolean doesExpExist(String name) {
        return variants.has(name);
    }

    /**
     * Never null: an experiment that is not set gives DEFAULT_VARIANT.
     */
    public static String getChosenVariant(String name) {
        if (experiment == null) {
            experiment = new Experiment();
            experiment.load();
        }
        // Non-string values come back as text, so a stored 2 gives "2".
        return experiment.variants.optString(name, DEFAULT_VARIANT);
    }
}
