/*
 * Keeps a JSON object of runtime values loaded from wf_runtime.json in local storage and reads
 * them with typed getters by key. init stores the context and calls load; until a load succeeds,
 * the getters see an empty object.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import org.json.JSONObject;

public class PSRuntime {

    private static JSONObject rawRuntime = new JSONObject();
    private  static Context context;

    /**
     * Returns 0 when the key is absent or its value cannot be read as an int, logging the failure
     * rather than throwing, so a stored 0 and a missing key look the same.
     */
    public static int getRawRuntimeInt(String key) {
        Log.d("WordTrek", "calling getRawRuntime PSRuntime"+key);

        if(rawRuntime == null){
            return 0;
        }
        int value=0;
        try {
            if(rawRuntime.has(key)){
                value =rawRuntime.getInt(key);

            }
            Log.d("WordTrek", "value getRawRuntime PSRuntime"+value);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return value;
    }

    /**
     * Uses the same lookup as the int getter but returns null for a missing key or a read failure.
     */
    public static String getRawRuntimeString(String key) {
        Log.d("WordTrek", "calling getRawRuntime PSRuntime"+key);

        if(rawRuntime == null){
            return null;
        }
        String value=null;
        try {
            if(rawRuntime.has(key)){
                value =rawRuntime.getString(key);

            }
            Log.d("WordTrek", "value getRawRuntime PSRuntime"+value);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return value;
    }

    public static void init(Context c) {
        setContext(c);
        load();
    }

    /**
     * Returns false and keeps the current values if the file is missing or not valid JSON. If the
     * file parses but has no rawRuntime entry, it returns true and the old values stay.
     */
    public static boolean load() {
        try {
            String data = GameSpecific.loadFromLocalStorage("wf_runtime.json");
            JSONObject runJs  = new JSONObject(data);


            if(runJs.has("rawRuntime")){
                rawRuntime=runJs.getJSONObject("rawRuntime");
                Log.d("WordTrek", "PSRuntime: " + rawRuntime.toString());

            }

        } catch (Exception e) {
            Log.i("WordTrek", "No data for PSRuntime yet.");
            return false;
        }
        return true;
    }

    public static void setContext(Context c) {
        context = c;
    }
}
