/*
 * Keeps quest notification flags in local storage: each call loads the saved JSON object, replaces
 * the entry for one index and writes the whole object back.
 */
package in.mellavo.pspn;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.Analytics;

import org.json.JSONObject;

/**
 * Notification data for quests, saved in local storage under PSPNGameSpecific.QUESTS_NOTIF_DATA:
 * one entry per index, {"isQuest": ..., "show": ...}.
 */
public class Quests {
    public static void saveNotifData(int index, boolean isQuest, boolean show) {
        try {
            String saved = GameSpecific.loadFromLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA);
            // Unparsable saved text throws here, so the catch logs it and the stored value is left
            // as it was.
            JSONObject data = saved == null ? new JSONObject() : new JSONObject(saved);
            data.put(String.valueOf(index), new JSONObject().put("isQuest", isQuest).put("show", show));
            GameSpecific.saveToLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA, data.toString());
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
