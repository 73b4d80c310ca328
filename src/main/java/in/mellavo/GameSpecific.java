/*
 * Game-specific hooks for the Android app, which mostly return fixed resources and settings or
 * forward events to the Cocos2d-x game as named JavaScript callbacks through Util.sendJSCallBack.
 * setContext and setActivity fill the static context and activity that later methods read, so they
 * must run before setFlutterBannerBackgroundColor or handleFirebasePropertyNotif. Lifecycle hooks
 * mark the alarm receiver paused or live, pause the game on stop and schedule a delayed
 * purchase-consume check on resume. Flutter method calls, notification clicks, consent changes and
 * purchase results become string payloads for the matching game callbacks.
 */
package in.mellavo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.messaging.RemoteMessage;

import io.flutter.plugin.common.MethodCall;

import in.mellavo.common.Analytics;
import in.mellavo.common.GameApplication;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.payments.Payments;
import in.mellavo.pspn.XPromoUtil;
import in.mellavo.word_up.AlarmReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSpecific {

    public static final String SUPPORT_BOT_VERSION ="";
    public static final String[] subscriptionsInfo = new String[]{};
    /**
     * Game function that receives purchase results from sendPurchaseCallback.
     */
    private static final String CALLBACK_FUNCTION = "gameObj.processNativePurchase";
    private static final String GOOGLE_OAUTH_CLIENT_ID = "YOUR_GOOGLE_OAUTH_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Set only by setActivity and null until then, so activity-dependent calls such as
     * setFlutterBannerBackgroundColor need that call first.
     */
    private static AppActivity activity;
    /**
     * Set only by setContext; handleFirebasePropertyNotif passes it to Analytics.init.
     */
    private static Context context;
    private static Payments payments;
    /**
     * Each entry holds six colon-separated fields; sanitizeForCashPackages parses a different,
     * seven-field layout, not these entries.
     */
    public static final String[] pkgInfo = new String[]{
            "no_ads:0:3:200:1.99:$",
            "spins_60:0:2:60:1.99:$",
            "st_1:0:3:50001:1.99:$",
            "st_2:0:3:50002:3.99:$",
            "bs_1:0:3:60001:2.99:$",
            "bs_2:0:3:60002:4.99:$",
            "coins_200:0:1:200:0.99:$",
            "coins_300:0:1:300:0.99:$",
            "coins_400:0:1:400:0.99:$",
            "coins_450:0:1:450:1.99:$",
            "coins_500:0:1:500:1.99:$",
            "coins_630:0:1:630:1.99:$",
            "coins_700:0:1:700:1.99:$",
            "coins_800:0:1:800:2.99:$",
            "coins_1000:0:1:1000:2.99:$",
            "coins_1300:0:1:1300:4.99:$",
            "coins_1600:0:1:1600:4.99:$",
            "coins_1625:0:1:1625:4.99:$",
            "coins_2000:0:1:2000:4.99:$",
            "coins_3000:0:1:3000:9.99:$",
            "coins_3600:0:1:3600:9.99:$",
            "coins_4100:0:1:4100:9.99:$",
            "coins_4900:0:1:4900:9.99:$",
            "coins_5000:0:1:5000:14.99:$",
            "coins_7000:0:1:7000:19.99:$",
            "coins_8000:0:1:8000:9.99:$",
            "coins_9100:0:1:9100:19.99:$",
            "coins_10000:0:1:10000:19.99:$",
            "coins_11000:0:1:11000:9.99:$",
            "coins_12000:0:1:12000:29.99:$",
            "coins_13000:0:1:13000:19.99:$",
            "coins_30000:0:1:30000:49.99:$",
    };

    public static AppActivity getActivity() {
        return activity;
    }

    /**
     * Should return mapping for game's firebase remote config section to its default value. e.g:
     * Map<String, Object> remoteConfigDefaults = new HashMap<String, Object>();
     * remoteConfigDefaults.put("testkey", 0.50);
     * return remoteConfigDefaults;
     */
    public static Map<String, Object> getRemoteConfigsMapDefaults() {
        // Empty map, so no game-specific remote config key gets a default here.
        Map<String, Object> remoteConfigDefaults = new HashMap<String, Object>();
        return remoteConfigDefaults;
    }

    public static void remoteConfigFetchOnSuccess() {
    }

    public static void remoteConfigFetchOnFailure() {
    }

    public static JSONObject getForceUpdateString() {
        return new JSONObject();
    }

    /**
     * Return resource id if any defaults are used under res/xml
     */
    public static int getRemoteConfigsXMLDefaults() {
        return -1;
    }

    public static void storeInitDone() {
        // Tells the game's JS side that the store view finished initializing, with payload "1".
        Util.sendJSCallBack("psUtilObj.storeViewInitDone", "1");
    }

    public static boolean platformInitCompleted() {
        // Reports the JS-init flag kept by Util; handleNotifClick polls the same flag.
        return Util.initJSComplete;
    }

    public static String getPushNotifChannelName() {
        return "Word Trek";
    }

    /**
     * @return notification icon id
     */
    public static int getPushNotifIcon() {
        return R.drawable.ic_notification_icon;
    }

    /**
     * @return notification image id
     */
    public static int getPushNotifImage(boolean isNotifLarge) {
        // The large variant is picked only when isNotifLarge is true.
        if (isNotifLarge) {
            return R.drawable.ic_large_notification_icon_new;
        }
        return R.drawable.ic_large_notification_icon;
    }

    /**
     * This is used to get layout for push notification
     */
    public static int getPushNotifLayout(boolean isNotifLarge) {
        if (isNotifLarge) {
            return R.layout.customed_notification_with_bg;
        }
        return R.layout.customed_notification;
    }

    public static String getGoogleSignInClient() {
        return GOOGLE_OAUTH_CLIENT_ID;
    }

    /**
     * One object per Payments.getLocaleInfo entry
     * (productId:type:qty:price:priceNumeric:variant:regionalPriceNumeric;), keyed by its
     * productId; an entry without all seven fields is skipped.
     */
    public static JSONObject sanitizeForCashPackages(String param) {
        JSONObject response = new JSONObject();
        // Names for fields 1 to 6; field 0 is the key, so names[i] pairs with fields[i + 1].
        String[] names = {"type", "qty", "price", "priceNumeric", "variant", "regionalPriceNumeric"};
        // Example: "p1:t:5:$1:1.0:v:0.9" becomes
        // {"p1":{"type":"t","qty":"5","price":"$1","priceNumeric":"1.0","variant":"v","regionalPriceNumeric":"0.9"}},
        // every value stored as a string. An empty param splits to one empty entry and yields an
        // empty object.
        for (String entry : param.split(";")) {
            String[] fields = entry.split(":");
            // A price holding its own colon changes the field count, so that entry is dropped.
            if (fields.length != 7) continue;
            try {
                JSONObject pkg = new JSONObject();
                for (int i = 0; i < names.length; i++) pkg.put(names[i], fields[i + 1]);
                // A repeated productId replaces the earlier object, since JSONObject.put
                // overwrites an existing key.
                response.put(fields[0], pkg);
            } catch (JSONException e) {
                // A failed entry is logged and the loop goes on with the next one.
                Analytics.logException(e);
            }
        }
        return response;
    }

    public static void updateUserPrivacyDataFromDart(String data){
        // Passes the Dart payload unchanged to the game's privacy handler.
        Util.sendJSCallBack("gameSpecificObj.updateUserPrivacyDataFromDart", data);
    }

    public static String loadFromLocalStorage(String key) {
        // Reads from the Cocos2d-x SQLite store opened by initLocalStorage.
        return Cocos2dxLocalStorage.getItem(key);
    }

    public static boolean saveToLocalStorage(String key,String value) {
        // Returns true whatever setItem did.
        Cocos2dxLocalStorage.setItem(key, value);
        return true;
    }

    public static boolean initLocalStorage(Context context) {
        // The context has to be set before init opens database "jsb.sqlite" with table "data"; the
        // result of init is returned.
        Cocos2dxLocalStorage.setContext(context);
        return Cocos2dxLocalStorage.init("jsb.sqlite","data");
    }

    public static boolean sendCallBack(String callBackfunction,String params) {
        // Returns whatever Util.sendJSCallBack reports; handleDartCall sends its arcade callbacks
        // through here.
        return Util.sendJSCallBack(callBackfunction, params);
    }

    public static boolean isAdjustPurchaseVerificationEnabled() {
        return false;
    }

    public static int shouldShowJSErrorAlert() {
        return 0;
    }

    public static void handlePurchaseFailCallback(String errortype) {
        // Only logs; the game JS is not told of the failure here.
        Log.d("WordTrek", "purchase failed -- " + errortype);
    }

    public static void sendPurchaseVerificationTracking(String verificationType) {
    }

    public static boolean shouldGameRestart() {
        return false;
    }

    public static void sendPurchaseCallback(String params) {
        // Forwards purchase params unchanged to the game's native purchase handler.
        Util.sendJSCallBack(CALLBACK_FUNCTION,params);
    }

    public static void sendSubscriptionMissingCallback(String params) {
    }

    public static void sendPurchaseSubscriptionCallback(String params ) {
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void handleNotifClick(Bundle extras) {
        // Only a bundle carrying a "from" extra leads to click tracking; a null bundle does
        // nothing.
        if (extras == null) {
            return;
        }

        String from = extras.getString("from");
        final String day = extras.getString("day");
        final String notifName = extras.getString("notifName");
        final String alarmNo = extras.getString("alarmNo");
        final String textOrImage = extras.getString("textOrImage");
        // The "coinSpin" extra is passed to tracking in the reward-day slot.
        final String rewardDay = extras.getString("coinSpin");


        if (from != null) {
            // Keep retrying the click tracking until the game JS has finished initializing
            new CountDownTimer(30000, 10000) {
                // Keeps trackCounter to one call when JS is ready on more than one tick.
                boolean trackingDone = false;

                private void tryToTrack() {
                    if (!trackingDone && Util.initJSComplete) {
                        Log.i("WordTrek", "Tracking notif click:" + notifName);
                        Track.trackCounter(from, "click", day, notifName, alarmNo, textOrImage, rewardDay, "1", "");
                        trackingDone = true;
                        Util.setIsNotifClicked(true);
                    }
                }

                public void onTick(long millisUntilFinished) {
                    tryToTrack();
                }

                public void onFinish() {
                    tryToTrack();
                }
            }.start();
            // Set at once, before tracking has run, and again by tryToTrack when it succeeds.
            Util.setIsNotifClicked(true);
        }
    }

    public static void handleFirebasePropertyNotif(RemoteMessage remoteMessage) {
        // All three checks must pass: notif_type equal to notif_user_property plus a
        // user_properties entry, which must hold a JSON object.
        if (remoteMessage.getData().containsKey("notif_type") && remoteMessage.getData().get("notif_type").equals("notif_user_property") && remoteMessage.getData().containsKey("user_properties")) {
            try {
                // Uses the static context, so setContext must have run earlier.
                Analytics.init(context);
                String properties = remoteMessage.getData().get("user_properties");
                JSONObject propertiesObj = new JSONObject(properties);
                Iterator<String> iter = propertiesObj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Each value is set as a user property and tracked immediately, both in its
                    // toString form, e.g. 3 becomes "3".
                    Object value = propertiesObj.get(key);
                    Analytics.setUserProperty(key, value.toString());
                    Track.trackCounterImmediate("push", "notif_user_property", key, "user_properties", value.toString(), "", "", "", "");
                }
            } catch (Exception e) {
            }
        }
    }

    public static void onStart() {

    }

    public static void setContext(Context appContext) {
        // Game and Util get the same context before it is kept here.
        Game.setContext(appContext);
        Util.setContext(appContext);
        context = appContext;
    }

    public static void setCurrentActivity(Activity newActivity) {
    }

    public static void initializePubnativeSDK(final GameApplication gameApp) {}

    public static void setFlutterBannerBackgroundColor(MaxAdView view) {
        // Needs activity, which setActivity sets.
        view.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
    }

    public static void showVideo() {
    }

    public static void onRestart(Context context) {
    }

    public static void onResume() {
        // Clears the paused mark set in onStop, then tells the game JS it resumed.
        AlarmReceiver.setAppPaused(false);
        callJSGameSpecificOnResume();
        //Check for consume purchase after 10 seconds
        new CountDownTimer(10000, 10000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                Payments.tryToConsume();
            }
        }.start();
    }

    public static void onPause() {
    }

    public static void onStop() {
        // Skipped while PSUtil reports the app is on one of its activities, so only a real move to
        // the background pauses the game and marks the alarm receiver paused.
        if(!PSUtil.isOnAnyAppActivity()) {
            setActivityBackgroundTime(Util.getCurrentTimestamp());
            Game.onPause();
            AlarmReceiver.setAppPaused(true);
        }
    }

    public static void onBackPressed() {
    }

    public static void onDestroy() {
    }

    public static void setupDailyAlarm() {
        Util.setupDailyAlarm();
    }

    public static void saveUpdatedFirebaseToken(String updatedToken) {
    }

    public static void setActivity(AppActivity appActivity) {
        // The activity is handed to every helper first, then Game, Payments and Flags are fetched.
        activity = appActivity;
        XPromoUtil.setActivity(appActivity);
        Flags.setContext(activity);
        Game.setContext(activity);
        Payments.setActivity(appActivity);
        Util.setActivity(activity);
        Util.isPingWorking();
        AlarmReceiver.setAppLive(true);
        // A failure in this block is only printed, so Game.init and setAppStartTime below still
        // run.
        try {
            Game.get();
            payments = Payments.get();
            Flags.get();

            Util.getFileList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Game.init();
        Util.setAppStartTime();
    }

    public static void onCreate() {

    }

    public static void callJSGameSpecificOnResume() {
        Util.sendJSCallBack("gameSpecificObj.onResume", "");
    }

    public static void checkAndResumeGameFlow(String flowType) {
        // Only flow type "2" resumes the main scene, and the callback goes through the variant
        // meant for use before JS init.
        if (flowType.equals("2")) {
            Util.sendJSCallbackBeforeJSInit("psUpdateInfraObj.resumeMainSceneFlow", "");
        }
    }

    public static void restartGame(Context context) {
    }

    public static void updateCurrentConsentStatusToGame(boolean currentConsentStatus) {
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: sending consent status to game" + currentConsentStatus);
        // Consent is sent as "1" for true or "0" for false.
        Util.sendJSCallBack("psPrivacyObj.setCurrentConsentStatus", currentConsentStatus ? "1" : "0");
    }

    public static void updateUserChosenConsentStatusToGame(boolean userChosenConsent, String choiceType) {
        Log.d("WordTrek", "CCPA: DATA_PRIVACY: CONSENT: sending consent data to game " + userChosenConsent + ":" + choiceType);
        // Payload joins consent and choice, e.g. true with "opt_out" gives "1:opt_out".
        Util.sendJSCallBack("psPrivacyObj.updateUserChosenConsentStatusToGame", (userChosenConsent ? "1" : "0") + ":" + choiceType);
    }

    public static void processResponse(String response) {}

    public static boolean handleDartCall(MethodCall call) {
        // The "a" argument names the action that picks the game callback below.
        String method = call.argument("a");
        JSONObject params = new JSONObject();
        // Only arguments present in the call are copied into params under the same keys; a failed
        // put is ignored and params keeps what it had.
        try {
            if(call.hasArgument("puzzles")) {
                params.put("puzzles", call.argument("puzzles"));
            }
            if (call.hasArgument("spellBinderStatus")) {
                params.put("spellBinderStatus", call.argument("spellBinderStatus"));
            }
            if (call.hasArgument("triviaStatus")) {
                params.put("triviaStatus", call.argument("triviaStatus"));
            }
            if (call.hasArgument("reward")) {
                params.put("reward", call.argument("reward"));
            }
            if (call.hasArgument("updateRuntimes")) {
                params.put("updateRuntimes", call.argument("updateRuntimes"));
            }
            if (call.hasArgument("isActive")) {
                params.put("isActive", call.argument("isActive"));
            }
            if (call.hasArgument("miniGameType")) {
                params.put("miniGameType", call.argument("miniGameType"));
            }
        } catch (Exception e) {
        }

        Log.d("WordTrek","minigames Arcade log: data coming from flutter"+method);
        // Each known action forwards the same params JSON to its minigame arcade handler; unknown
        // actions send nothing.
        switch (method) {
            case "assetsDownloaded":
                sendCallBack("minigamesArcadeObj.minigamesArcadeAssetsDownloaded", params.toString());
                break;
            case "arcade_play_video":
                sendCallBack("minigamesArcadeObj.startRewardedVideo", params.toString());
                break;
            case "minigame_data_update":
                sendCallBack("minigamesArcadeObj.minigamesArcadeDataFromFlutter", params.toString());
                break;
            case "minigame_active":
                sendCallBack("minigamesArcadeObj.markMinigameActive", params.toString());
                break;
            case "initComplete":
                sendCallBack("minigamesArcadeObj.minigamesArcadeInitCompleted", params.toString());
                break;
            default:
                break;
        }
        // Returns true for every action, known or not.
        return true;
    }

    public static void setActivityBackgroundTime(long time) {

    }

    public static void downloadFile(String url,String baseHash,String downloadType, String packageName, String payload) {
        // Passes all arguments unchanged to Util.downloadFile.
        Util.downloadFile(url,baseHash,downloadType, packageName, payload);
    }

}
