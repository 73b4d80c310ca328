/*
 * Holds the game's flags and counters in one shared instance that is filled from local storage the
 * first time it is requested. Callers change the fields in memory through the setters and
 * increment methods, and nothing is written until save is called. Each save writes every field as
 * a full JSON snapshot under FILE, and load reads the same keys back. setContext must run before
 * get, because get throws while the context is null.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Analytics;

import org.json.JSONObject;

/**
 * Flags shared with the game script, saved as JSON in local storage under wf_flags.json. The
 * script reads them on its next start, for example the screen to open after a notification.
 */
public class Flags {
    /**
     * The same key is used for both reading and writing, so renaming it leaves the flags saved
     * under the old name unread.
     */
    private static final String FILE = "wf_flags.json";
    /**
     * Created and loaded once by get and returned to every later caller, so a change made by one
     * caller is seen by all of them and is written by whichever caller saves next.
     */
    private static Flags flags = null;
    /**
     * In this class the context is only checked for null by get.
     */
    private static Context context = null;

    private boolean phoneRestarted = false;
    private boolean changedSystemTime = false;
    private int lastLevelDownload = 0;
    private int lastPuzDownload = 0;
    private int tapjoyVideoSeen = 0;
    private int videoSeen = 0;
    private int numVideoCoins = 0;
    private int offerwallCoins = 0;
    private int supersonicOfferwallCoins = 0;
    private long lastDailyNotif = 0;
    private long lastSenderNotif = 0;
    private int showScreen = 0;
    private boolean freeExposeOne = false;
    private boolean freeExposeWord = false;

    private Flags() {
    }

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Requires setContext first; loads the saved flags the first time.
     */
    public static Flags get() throws Exception {
        // The check runs on every call, not only the first, so calling setContext(null) makes get
        // throw even after the flags are loaded.
        if (context == null)
            throw new Exception("Flags context must be initialized before asking for flags.");
        if (flags == null) {
            flags = new Flags();
            // The result of load is ignored: if nothing is saved or the text can't be parsed,
            // every field keeps its initializer default and the instance is still cached.
            flags.load();
        }
        return flags;
    }

    /**
     * Returns false when nothing is saved yet; absent keys keep their current values.
     */
    public boolean load() {
        try {
            // The opt getters don't throw, so only this parse can fail, and then no field has
            // changed yet.
            JSONObject json = new JSONObject(GameSpecific.loadFromLocalStorage(FILE));
            // Each key falls back to the field's current value, so a key that is missing from an
            // older save, or that holds a value that can't be read as the field's type, leaves
            // that field unchanged.
            phoneRestarted = json.optBoolean("phoneRestarted", phoneRestarted);
            changedSystemTime = json.optBoolean("changedSystemTime", changedSystemTime);
            lastLevelDownload = json.optInt("lastLevelDownload", lastLevelDownload);
            lastPuzDownload = json.optInt("lastPuzDownload", lastPuzDownload);
            tapjoyVideoSeen = json.optInt("tapjoyVideoSeen", tapjoyVideoSeen);
            videoSeen = json.optInt("videoSeen", videoSeen);
            numVideoCoins = json.optInt("numVideoCoins", numVideoCoins);
            offerwallCoins = json.optInt("offerwallCoins", offerwallCoins);
            supersonicOfferwallCoins = json.optInt("supersonicOfferwallCoins", supersonicOfferwallCoins);
            // The notification times are read as longs, so values beyond the int range are kept.
            lastDailyNotif = json.optLong("lastDailyNotif", lastDailyNotif);
            lastSenderNotif = json.optLong("lastSenderNotif", lastSenderNotif);
            showScreen = json.optInt("showScreen", showScreen);
            freeExposeOne = json.optBoolean("freeExposeOne", freeExposeOne);
            freeExposeWord = json.optBoolean("freeExposeWord", freeExposeWord);
            return true;
        } catch (Exception e) {
            Log.i("WordTrek", "No data for flags yet.");
        }
        return false;
    }

    /**
     * who names the writer ("game", "alarm") in the log.
     */
    public boolean save(String who) {
        // Every field is written each time, so any key added here must also be read in load, or
        // its value will be lost on the next start.
        try {
            JSONObject json = new JSONObject();
            json.put("phoneRestarted", phoneRestarted);
            json.put("changedSystemTime", changedSystemTime);
            json.put("lastLevelDownload", lastLevelDownload);
            json.put("lastPuzDownload", lastPuzDownload);
            json.put("tapjoyVideoSeen", tapjoyVideoSeen);
            json.put("videoSeen", videoSeen);
            json.put("numVideoCoins", numVideoCoins);
            json.put("offerwallCoins", offerwallCoins);
            json.put("supersonicOfferwallCoins", supersonicOfferwallCoins);
            json.put("lastDailyNotif", lastDailyNotif);
            json.put("lastSenderNotif", lastSenderNotif);
            json.put("showScreen", showScreen);
            json.put("freeExposeOne", freeExposeOne);
            json.put("freeExposeWord", freeExposeWord);
            Log.i("WordTrek", "Saving flags for " + who);
            return GameSpecific.saveToLocalStorage(FILE, json.toString());
        } catch (Exception e) {
            // On any failure the exception is reported and save returns false, so the file keeps
            // whatever it held before.
            Analytics.logException(e);
        }
        return false;
    }

    public void setPhoneRestarted(boolean phoneRestarted) {
        this.phoneRestarted = phoneRestarted;
    }

    public void setChangedSystemTime(boolean changedSystemTime) {
        this.changedSystemTime = changedSystemTime;
    }

    public int getLastLevelDownload() {
        return lastLevelDownload;
    }

    public void setLastLevelDownload(int lastLevelDownload) {
        this.lastLevelDownload = lastLevelDownload;
    }

    public int getLastPuzDownload() {
        return lastPuzDownload;
    }

    public void setLastPuzDownload(int lastPuzDownload) {
        this.lastPuzDownload = lastPuzDownload;
    }

    /**
     * Counters only change in memory; they are lost unless save runs afterwards.
     */
    public void incrementTapjoyVideoSeen() {
        tapjoyVideoSeen++;
    }

    public void incrementVideoSeen() {
        videoSeen++;
    }

    /**
     * Counts the video and adds its coins in a single call: with videoSeen 2 and numVideoCoins 10,
     * passing 5 gives 3 and 15.
     */
    public void incrementNumVideoSeen(int coins) {
        videoSeen++;
        numVideoCoins += coins;
    }

    public void incrementOfferwallCoins(int coins) {
        offerwallCoins += coins;
    }

    /**
     * Replaces the total rather than adding to it: 30 followed by setSupersonicOfferwallCoins(20)
     * gives 20.
     */
    public void setSupersonicOfferwallCoins(int coins) {
        supersonicOfferwallCoins = coins;
    }

    public long getLastDailyNotif() {
        return lastDailyNotif;
    }

    public void setLastDailyNotif(long lastDailyNotif) {
        this.lastDailyNotif = lastDailyNotif;
    }

    public long getLastSenderNotif() {
        return lastSenderNotif;
    }

    public void setLastSenderNotif(long lastSenderNotif) {
        this.lastSenderNotif = lastSenderNotif;
    }

    public void setShowScreen(int showScreen) {
        this.showScreen = showScreen;
    }

    public void setFreeExposeOne(boolean freeExposeOne) {
        this.freeExposeOne = freeExposeOne;
    }

    public void setFreeExposeWord(boolean freeExposeWord) {
        this.freeExposeWord = freeExposeWord;
    }
}
