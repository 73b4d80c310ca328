/*
 * Holds a single in-memory user record that get() creates and refills from local storage on every
 * call, so setContext must run before any lookup. The instance getters read that record and never
 * reload it, while each update method writes its keys and then saves the whole record back.
 * getBaseMap is the one static reader and uses whatever was last loaded, without calling get().
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The user record the game script stores in wf_user.json. Updates keep every key the script
 * wrote and save the record back.
 */
public class User {
    private static final String FILE = "wf_user.json";
    private static User user = null;
    private static Context context = null;

    /**
     * Starts empty and stays so until a load succeeds; a failed load keeps the previous contents.
     */
    private JSONObject data = new JSONObject();

    private User() {
    }

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Requires setContext first; reloads the stored record on every call.
     */
    public static User get() throws Exception {
        if (context == null)
            throw new Exception("User context must be initialized before asking for user object.");
        // The one instance is reused, so User objects held by callers see each reload.
        if (user == null)
            user = new User();
        user.load();
        return user;
    }

    private void load() {
        try {
            // Replaces the whole record, so keys written only in memory and not yet saved are lost
            // here.
            data = new JSONObject(GameSpecific.loadFromLocalStorage(FILE));
        } catch (Exception e) {
            Log.i("WordTrek", "No data for user yet.");
        }
    }

    private void save() {
        GameSpecific.saveToLocalStorage(FILE, data.toString());
    }

    private void update(String key, Object value) throws Exception {
        // JSONObject.put with a null value removes the key, so null is stored as JSONObject.NULL
        // to keep the key in the record.
        data.put(key, value == null ? JSONObject.NULL : value);
    }

    /**
     * The Facebook ids of the loaded user; "" for each that is not known.
     */
    public static HashMap<String, String> getBaseMap() {
        // With no user loaded yet, every id is "", because optString returns "" for a missing key.
        JSONObject d = user == null ? new JSONObject() : user.data;
        HashMap<String, String> map = new HashMap<>();
        map.put("fbAccessToken", d.optString("fbAccessToken"));
        map.put("refId", d.optString("refId"));
        map.put("fbid", d.optString("fbid"));
        return map;
    }

    public String getPsId() {
        return data.optString("psId");
    }

    public String getTrackingRefId() {
        return data.optString("trackingRefId");
    }

    public String getChosenName() {
        return data.optString("chosenName");
    }

    public String getChosenEmail() {
        return data.optString("chosenEmail");
    }

    public String getEmail() {
        return data.optString("email");
    }

    public String getCreated() {
        return data.optString("created");
    }

    public String getGameUserInfoHash() {
        return data.optString("gameUserInfoHash");
    }

    public String getIsPayer() {
        // A missing key reads as false, so a record without isPayer gives "0".
        return data.optBoolean("isPayer") ? "1" : "0";
    }

    public void updateAgeRange(String cmin, String cmax) throws Exception {
        update("ageMin", cmin);
        update("ageMax", cmax);
        save();
    }

    public void updateNameEmail(String name, String email) throws Exception {
        update("chosenName", name);
        update("chosenEmail", email);
        save();
    }

    public void acceptPrivacyPolicy() throws Exception {
        update("privacyPolicyAccepted", true);
        update("privacyPolicyAcceptedAt", PSUtil.getCurrentTimestamp());
        save();
    }

    public void updateChosenCountry(String countryCode) throws Exception {
        update("chosenCountry", countryCode);
        save();
    }
}
