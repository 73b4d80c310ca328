/*
 * Holds the player's saved game state in a lazily created singleton. load() refills its fields
 * from the Cocos2dx local-storage item wf.json on every call to get(), and get() first requires
 * setContext to have been called. Most instance methods only read those fields, while the reward
 * and adjustment methods go through Flags, change one counter or flag and save it under "game".
 * The two static download methods use the loaded level and puzzle number to fetch a matching image
 * only when Flags records a different last download, then record the new one.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class Game {
    /**
     * Single shared instance, created by get() and reloaded from storage on every get().
     */
    private static Game game = null;
    /**
     * Android context set through setContext; get() refuses to run while it is null, and
     * checkIfSpinsPresent passes it to the word_up Runtime.
     */
    private static Context context = null;

    private int cash = 0;
    private int themedPuzzleState = 0;
    private int lastLogin = 0;
    private int consecutiveLogins = 0;
    private String referrer = "";

    private int puzCompleted = 0;
    private int level = 1;
    /**
     * -1 marks a value not yet loaded; load() overwrites it, and checkIfSpinsPresent treats
     * anything not above zero as having no stored spins.
     */
    private int numSpinsLeft = -1;
    private int lastSpinAwarded = -1;
    private int maxSolvedIndex = 0;

    private boolean showAds = true;
    private int puzzleNum = -1;
    private boolean wotdsub = false;
    private boolean isFirstLaunch = true;
    private String lastWotd = "";
    private JSONObject dlObj = null;

    private boolean isPayer = false;
    private int buildNumber = -1;
    private int httpConnectionFailure = 0;
    private boolean showSocialNotif = true;
    private boolean themedQuestPopupTriggered = false;
    private boolean tqActive = false;
    private boolean hasResetOnce = false;
    private String lastTqReplayDate = "";
    private int invitometerCount = 0;
    private boolean newUser = false;
    private int showDebugOptions = 0;
    /**
     * Static, unlike the other state, so getLastNotifTimestamp can read it without an instance;
     * load() still refreshes it when the key is present.
     */
    private static String lastNotifTimestamp = "";
    private boolean isAmazonBannersEnabled = false;
    private boolean isAmazonInterstitialEnabled = false;
    /**
     * load() never sets this field, so isNewPurchaseFlowEnabled returns this initial 1.
     */
    private int newPurchaseFlow = 1;
    private boolean privacyPolicyStatus = false;
    private boolean showPrivacyPolicy = false;
    private boolean userOptedOut = false;
    private Game() {

    }

    public static void init() {

    }

    public static void onPause() {

    }

    public void adjustForPhoneRestart() {
        // Flags errors are logged and swallowed, so callers never see a failure; unlike the grant
        // methods, no Flags.load() comes before the change.
        try {
            Flags f = Flags.get();
            f.setPhoneRestarted(true);
            f.save("game");
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
    }

    public void adjustForTimeChange() {
        try {
            Flags f = Flags.get();
            f.setChangedSystemTime(true);
            f.save("game");
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
    }


    /**
     * Returns true if stored spins remain, or else if enough time has passed since lastSpinAwarded
     * to earn at least one spin; it only checks and never updates numSpinsLeft.
     */
    public boolean checkIfSpinsPresent() {
        if (numSpinsLeft > 0)
            return true;

        try {
            in.mellavo.word_up.Runtime.setContext(Game.context);
            in.mellavo.word_up.Runtime r = in.mellavo.word_up.Runtime.get();

            // The timestamp difference is divided by 60 before it is compared with the interval.
            // Example: a difference of 7200 gives tDiff 120, which with an interval of 30 earns 4
            // spins and returns true, while an interval of 150 gives 0 and false.
            int tDiff = (int) ((Util.getCurrentTimestamp() - lastSpinAwarded) / 60);
            int numSpinsGivenBasedTime = 0;
            // An interval of zero makes the division throw ArithmeticException, which the catch
            // logs before the method returns false.
            if (tDiff >= r.getSpinWheelInterval())
                numSpinsGivenBasedTime = tDiff / r.getSpinWheelInterval();
            if (numSpinsGivenBasedTime > 0)
                return true;
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        return false;
    }

    private void checkAndResetUsersToC0Lte24() {

    }

    public static boolean isContextSet() {
        return context != null;
    }

    /**
     * Required keys are read with getInt, getBoolean or getJSONObject, which throw when the key is
     * missing or the stored string is not JSON. That lands in the catch and returns false, so
     * fields read before the failure keep their new values and the rest stay unchanged.
     */
    private boolean load() {
        try {
            String dataStr = Cocos2dxLocalStorage.getItem("wf.json");
            JSONObject json = new JSONObject(dataStr);


            cash = json.getInt("cash");
            themedPuzzleState = json.getInt("themedPuzzleState");
            lastLogin = json.getInt("lastLogin");
            themedQuestPopupTriggered = json.getBoolean("themedQuestPopupTriggered");
            consecutiveLogins = json.getInt("consecutiveLogins");
            referrer = json.getString("referrer");

            puzCompleted = json.getInt("puzCompleted");
            level = json.getInt("level");
            numSpinsLeft = json.getInt("numSpinsLeft");
            lastSpinAwarded = json.getInt("lastSpinAwarded");
            maxSolvedIndex = json.getInt("maxSolvedIndex");

            showAds = json.getBoolean("showAds");
            puzzleNum = json.getInt("puzzleNum");
            dlObj = json.getJSONObject("dl");

            wotdsub = json.getBoolean("wotdsub");
            isFirstLaunch = json.getBoolean("isFirstLaunch");

            // Keys from here on are optional: when a key is absent, its field keeps its initial
            // value or the value from an earlier load.
            if (json.has("lastWotd"))
                lastWotd = json.getString("lastWotd");

            if (json.has("isPayer"))
                isPayer = json.getBoolean("isPayer");

            if (json.has("buildNumber"))
                buildNumber = json.getInt("buildNumber");
            if (json.has("showDebugOptions"))
                showDebugOptions = json.getInt("showDebugOptions");

            if (json.has("httpConnectionFailure"))
                httpConnectionFailure = json.getInt("httpConnectionFailure");
            if (json.has("showSocialNotif"))
                showSocialNotif = json.getBoolean("showSocialNotif");

            Log.d("WordTrek", "Tq is active is " + json.has("tqIsActive"));
            if (json.has("tqIsActive"))
                tqActive = json.getBoolean("tqIsActive");

            if (json.has("hasResetOnce"))
                hasResetOnce = json.getBoolean("hasResetOnce");

            if (json.has("lastTqReplayDate"))
                lastTqReplayDate = json.getString("lastTqReplayDate");

            if (json.has("invitometerCount"))
                invitometerCount = json.getInt("invitometerCount");

            if (json.has("newUser"))
                newUser = json.getBoolean("newUser");
            if (json.has("lastNotifTimestamp"))
                lastNotifTimestamp = json.getString("lastNotifTimestamp");
            if (json.has("isAmazonBannersEnabled"))
                isAmazonBannersEnabled = json.getBoolean("isAmazonBannersEnabled");
            if (json.has("isAmazonInterstitialEnabled"))
                isAmazonInterstitialEnabled = json.getBoolean("isAmazonInterstitialEnabled");

            if (json.has("privacyPolicyStatus"))
                privacyPolicyStatus = json.getBoolean("privacyPolicyStatus");
            if (json.has("showPrivacyPolicy"))
                showPrivacyPolicy = json.getBoolean("showPrivacyPolicy");
            if (json.has("userOptedOut"))
                userOptedOut = json.getBoolean("userOptedOut");

            checkAndResetUsersToC0Lte24();
            return true;


        } catch (Exception ex) {
            Log.i("WordTrek", "No data for game yet. " + ex.toString());
        }
        return false;
    }
    public static String getLastNotifTimestamp() {
        return lastNotifTimestamp;
    }

    public int isNewPurchaseFlowEnabled(){return newPurchaseFlow;}


    public static void setContext(Context c) {
        Game.context = c;
    }

    /**
     * Every call reloads from storage, so in-memory changes such as setTqActive are replaced by
     * the stored value on the next get(). The boolean from load() is ignored, so defaults or
     * earlier values stay in place when nothing is stored.
     */
    public static Game get() throws Exception {
        if (Game.context == null)
            throw new Exception("Game context must be initialized before asking for game object.");

        if (Game.game == null)
            Game.game = new Game();
        Game.game.load();
        return Game.game;
    }
    public void setTqActive(boolean tqActive){
        this.tqActive = tqActive;
    }

    public boolean isPayer() {
        return isPayer;
    }

    public boolean isNewUser() {
        return this.newUser;
    }
    public int getPuzzleNum() {
        return this.puzzleNum;
    }
    public int getInvitometerCount(){return this.invitometerCount;}
    public boolean getIsFirstLaunch() {
        return this.isFirstLaunch;
    }
    public int getBuildNumber() {
        return this.buildNumber;
    }
    public boolean isShowAds() {
        return this.showAds;
    }

    public void incTapjoyVideosSeen() throws Exception {
        // Reloads Flags before incrementing so the counter is added to the stored value, then
        // saves it; exceptions reach the caller.
        Flags f = Flags.get();
        f.load();
        f.incrementTapjoyVideoSeen();
        f.save("game");
    }

    public void grantNumVideoCoins(int coins) throws Exception{
        Flags f = Flags.get();
        f.load();
        f.incrementNumVideoSeen(coins);
        f.save("game");
    }
    public void grantVideoCoins() throws Exception{
        Flags f = Flags.get();
        f.load();
        f.incrementVideoSeen();
        f.save("game");
    }

    public void grantOfferwallCoins(int coins) throws Exception {
        Flags f = Flags.get();
        f.load();
        f.incrementOfferwallCoins(coins);
        f.save("game");
    }
    public void setSupersonicOfferwallCoins(int coins) throws Exception {
        Flags f = Flags.get();
        f.load();
        f.setSupersonicOfferwallCoins(coins);
        f.save("game");
    }

    public boolean getThemedQuestPopupTriggered(){
        return themedQuestPopupTriggered;
    }
    public boolean isWotdsub() {
        return this.wotdsub;
    }
    public int getPuzCompleted() {
        return this.puzCompleted;
    }
    public int getLevel() {
        return this.level;
    }
    public int getThemedPuzzleState() {
        return this.themedPuzzleState;
    }

    public int getHttpConnectionFailure() {
        return this.httpConnectionFailure;
    }

    public boolean getIsAmazonBannersEnabled() {
        return this.isAmazonBannersEnabled; }
    public boolean getIsAmazonInterstitialEnabled() {
        return this.isAmazonInterstitialEnabled; }


    public String getReferrer() {return this.referrer;}
    public int getLastLogin() {return this.lastLogin;}
    public String getLastTqReplayDate() {return this.lastTqReplayDate;}
    public boolean hasResetOnce() {return this.hasResetOnce;}

    public boolean isShowSocialNotif() {
        return this.showSocialNotif;
    }
    public int getShowDebugOptions() {
        return this.showDebugOptions;
    }
    public int getConsecutiveLogins() {
        return this.consecutiveLogins;
    }

    public boolean isTqActive() {
        return this.tqActive;
    }
    public int getCash() {
        return this.cash;
    }
    public int getNumSpinsLeft() { return this.numSpinsLeft; }
    public String getLastWotd() {
        return this.lastWotd;
    }
    public int getMaxSolvedIndex() {
        return this.maxSolvedIndex;
    }

    /**
     * Opting out comes first and forces false even when the policy was accepted or is marked to be
     * shown; otherwise either of those two flags gives true.
     */
    public boolean getPrivacyPolicyStatus() {
        if (userOptedOut == true){
            return false; }
        else if(privacyPolicyStatus == true || showPrivacyPolicy == true) {return true;}
        else return false;
    }

    public void fetchAndSetContentVersion() {
        // Only asks the script layer, with an empty argument, to refresh its content version;
        // nothing comes back here, so downloadPuzzlePreview takes contentVersion from dlObj.
        Util.sendJSCallBack("utilObj.fetchAndSetContentVersion" , "");
    }

    public static void downloadLevelCharacter() {
        try {
            // Offline users skip the download without touching Flags, so it is tried again on a
            // later call.
            if (!Util.isPingWorking()) {
                Log.i("WordTrek", "User is not online");
                return;
            }

            Game g = Game.get();
            Flags f = Flags.get();
            int levelDl = f.getLastLevelDownload();
            // A stored level of 0 or below means nothing was recorded yet, so the download goes
            // ahead.
            if (levelDl > 0 && levelDl == g.level)
                return;

            String lUrl = "https://assets.example/misc_web_server/wordtrek/images/characters/level_" + g.level + ".png";
            // The current image is kept as the old copy before the new one is fetched. The level
            // is recorded only if both calls return without throwing, so a failure leads to
            // another attempt next time.
            Util.renameImage("level_char.png", "level_char_old.png");
            Util.downloadImage(lUrl, "level_char.png");
            f.setLastLevelDownload(g.level);
            f.save("game");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public static void downloadPuzzlePreview() {
        try {
            if (!Util.isPingWorking()) {
                Log.i("WordTrek", "User is not online");
                return;
            }

            Game g = Game.get();
            Flags f = Flags.get();
            int puzzleDownLoaded = f.getLastPuzDownload();
            int puzNum = g.getPuzzleNum();
            Log.i("WordTrek", "Download puzzle preview:" + puzzleDownLoaded + ";" + puzNum);
            if (puzzleDownLoaded > 0 && puzzleDownLoaded == puzNum)
                return;


            // chosenVariant only appears in the log line below and does not affect the URL.
            String chosenVariant = Experiment.getChosenVariant("content");
            int contentVersion = 4;
            // game is the singleton just loaded by Game.get(), the same object as g. Without dl
            // data the variant folder defaults to 4; otherwise currDiff is read, and a missing key
            // throws into the catch.
            if (game.dlObj != null) contentVersion = game.dlObj.getInt("currDiff");

            game.fetchAndSetContentVersion();

            String whichContent = Experiment.getChosenVariant("easy_content");
            String contentForm = "";

            if(whichContent.equals("variant1")){
                contentForm = "/exp_var1";
            }else if(whichContent.equals("variant2")){
                contentForm = "/exp_var2";
            }

            // Experiment folders are used only for new users below puzzle 110
            String previewUrl;
            // Example: a new user on puzzle 50 with easy_content variant1 keeps /exp_var1, while
            // puzzle 110 or a returning user clears it and falls back to the variantN folder.
            if(!game.isNewUser() || puzNum >= 110)
                contentForm = "";

            previewUrl =  "https://assets.example/misc_web_server/wordtrek/puzzle_preview_" + Constants.PREVIEW_DIR_VERSION + contentForm + "/variant" + contentVersion + "/puzzle_" + puzNum + ".jpg";

            // When an experiment folder applies, the path drops the variantN segment, giving
            // puzzle_preview_<version>/exp_var1/puzzle_50.jpg instead of
            // puzzle_preview_<version>/variant4/puzzle_50.jpg.
            if(!contentForm.equals(""))
                previewUrl =  "https://assets.example/misc_web_server/wordtrek/puzzle_preview_" + Constants.PREVIEW_DIR_VERSION + contentForm + "/puzzle_" + puzNum + ".jpg";

            Log.d("WordTrek", "content preview url = " + previewUrl);
            Log.i("WordTrek", "Puzzle set:" + chosenVariant + ";" + contentVersion + ";" + previewUrl);

            Util.renameImage("puzzle_preview.jpg", "puzzle_preview_old.jpg");
            Util.downloadImage(previewUrl, "puzzle_preview.jpg");
            // Recorded only after the download call, so an exception there leaves the old puzzle
            // number in Flags and the preview is fetched again next time.
            f.setLastPuzDownload(puzNum);
            f.save("game");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
