/*
 * Acts as a static hub that ties one Android host activity to the app's helper classes. init
 * stores the activity and context that the other methods read, hands them to the ads, analytics,
 * tracking, login and notification helpers, and defers a second batch of SDK setup until a
 * countdown timer ends. The activity's lifecycle callbacks are forwarded here in turn, and each
 * forwards the state name to the Flutter bridge before the ads layer and the game-specific hooks.
 * In-app updates run through the Play Core update manager, with a flag that makes onResume restart
 * an immediate update the user left. The remaining methods read device, package, network and
 * battery facts and expose some of them to Dart calls by action name.
 */
package in.mellavo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.chartboost.sdk.Chartboost;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.safedk.android.utils.Logger;
import com.tapjoy.Tapjoy;

import io.flutter.plugin.common.MethodCall;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.experimental.AdIntelligence;
import in.mellavo.common.experimental.Speak;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PSUtil
{
    /**
     * Route name passed with every lifecycle state that this class forwards to the Flutter bridge.
     */
    public static final String FLUTTER_ROUTE_NAME = "psUtil";
    /**
     * Activities registered through setCurrentActivity, keyed by their local class name;
     * registering another instance of the same class replaces the earlier entry, and this class
     * never removes entries.
     */
    public static HashMap<String, Activity> activityMap = new HashMap<>();
    /**
     * Host activity set by init; dialogs, toasts, update flows, display metrics and several system
     * services are read from it, so those methods need init to have run first.
     */
    private static Activity activity;
    /**
     * Last activity passed to setCurrentActivity, which may differ from the host activity above.
     */
    private static Activity currentActivity;
    /**
     * Set to the host activity by init and replaceable through setContext; file paths, package
     * queries, connectivity checks and the update manager use it.
     */
    private static Context context = null;
    /**
     * True from onPause until the next onResume.
     */
    private static boolean appPaused = false;
    private static RequestQueue mRequestQueue = null;
    /**
     * Set true in onResume and false in onStop; isActualAppResume and isOnAnyAppActivity combine
     * it with the Flutter activity's own flag.
     */
    private static boolean isMovingToGame = false;
    /**
     * Replaced by a new instance on every forceUpdate and checkForPendingInstall call.
     */
    private static AppUpdateManager appUpdateManager = null;
    /**
     * Listener registered on the current manager, kept so the next forceUpdate can unregister it.
     */
    private static InstallStateUpdatedListener installListener = null;
    /**
     * Version code of the available update, recorded by forceUpdate when Play reports one.
     */
    private static int versionNumberToUpdate = 0;
    /**
     * Milliseconds init waits before its second batch of setup; setDelayedInitTime changes it only
     * for init calls made afterwards.
     */
    private static int delayedInitTime = 1500;
    /**
     * Set true just before an immediate update flow starts and false once its download completes;
     * while true, each onResume calls forceUpdate("2") again.
     */
    private static boolean isForcedUpdatePending = false;
    /**
     * Never reset, so the update_click counter fires at most once per process, even across
     * repeated forceUpdate calls.
     */
    private static boolean updateStartTrackingFired = false;
    /**
     * Time of the last real connectivity query, in seconds, as returned by getCurrentTimestamp.
     */
    private static long lastNetworkCheck = 0;
    /**
     * Cached connectivity result; starts true, but the first call always queries because the
     * elapsed time from 0 is large.
     */
    private static boolean userIsNetworkConnected = true;

    /**
     * Needs init first; the dialog is built on the UI thread, and its Install button completes the
     * update through whichever manager is current when it is pressed.
     */
    public static void popupSnackbarForCompleteUpdate() {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("New update is ready!")
                    .setTitle("Download Completed");

            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (appUpdateManager != null) {
                        appUpdateManager.completeUpdate();
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        });

    }

    /**
     * Mode "0" does nothing, "1" asks for a flexible (soft) update and "2" for an immediate (hard)
     * one; any other value is labelled hard but starts no flow. Every path that does not start a
     * flow, including a failed info request or an exception, calls
     * GameSpecific.checkAndResumeGameFlow with the mode. For example, "1" on a device where Play
     * disallows flexible updates skips the flow and resumes the game.
     */
    public static void forceUpdate(String forceUpdate) {
        Log.d("WordTrek", "got call in native force update function");
        // Returns before any manager is created, so "0" sends no tracking event and no
        // checkAndResumeGameFlow call.
        if (forceUpdate.equals("0")) {
            return;
        }

        // Label for tracking only: "soft" for "1", "hard" for every other mode.
        String update = "hard";
        if (forceUpdate.equals("1")) {
            update = "soft";
        }
        // A new manager is created on each call, and the listener registered below is added to
        // that new instance; the previous call's listener is taken off first.
        if (appUpdateManager != null && installListener != null) appUpdateManager.unregisterListener(installListener);
        appUpdateManager = AppUpdateManagerFactory.create(context);
        // The anonymous listener can only capture effectively final locals, and update is
        // reassigned above, so it gets this copy.
        String finalUpdate = update;

        // Handles install progress: a finished download is installed at once and counted as
        // install_success, the first download event counts update_click, and failures and cancels
        // are counted with the mode label. The INSTALLED and INSTALLING states are ignored.
        installListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                Log.i("WordTrek", "force update install start");

                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    if (!forceUpdate.equals("0")) {
                        try {
                            if (forceUpdate.equals("1")) {
                                appUpdateManager.completeUpdate();
                                Track.trackCounterNative("dialog", "force_update", "install_success", "soft", "","", "", "", "");
                            } else {
                                // Cleared before completing, so a later onResume does not relaunch
                                // the immediate flow through checkAndTriggerPendingUpdateFlow.
                                isForcedUpdatePending = false;
                                appUpdateManager.completeUpdate();
                                Track.trackCounterNative("dialog", "force_update", "install_success", "hard", "","", "", "", "");
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } else if (state.installStatus() == InstallStatus.INSTALLED){

                } else if (state.installStatus() == InstallStatus.DOWNLOADING) {
                    if (state.installStatus() == InstallStatus.DOWNLOADING){
                        if (!updateStartTrackingFired) {
                            Track.trackCounterNative("dialog", "force_update", "update_click", finalUpdate, "","", "", "", "");
                            updateStartTrackingFired = true;
                        }
                    }
                }
                else if (state.installStatus() == InstallStatus.INSTALLING){
                } else if (state.installStatus() == InstallStatus.FAILED){
                    Track.trackCounterNative("dialog", "force_update", "fail", finalUpdate, "","", "", "", "");
                } else if (state.installStatus() == InstallStatus.CANCELED){
                    Track.trackCounterNative("dialog", "force_update", "cancel", finalUpdate, "","", "", "", "");
                }
            }
        };

        Log.i("WordTrek", "this is force update v "+ forceUpdate);
        // Registered before the info request, so the download states of a flow started below reach
        // the listener.
        appUpdateManager.registerListener(installListener);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Runs when Play returns update info; the flow type is chosen from both the mode and what
        // Play allows for this update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            try {
                Log.i("WordTrek", "force update start " + appUpdateInfo.updateAvailability());
                if (appUpdateInfo.updateAvailability()
                        == UpdateAvailability.UPDATE_AVAILABLE) {
                    Log.i("WordTrek", "force update available");
                    versionNumberToUpdate = appUpdateInfo.availableVersionCode();
                    if (!forceUpdate.equals("0")) {
                        // Flexible needs mode "1" and Play's permission; immediate below needs
                        // mode "2" and permission; any other combination falls through to resuming
                        // the game flow.
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && forceUpdate.equals("1")) {
                            Log.i("WordTrek", "force update flexible");
                            // Request code 1 is passed to the update flow, which reports back to
                            // the activity's result callback.
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 1);
                            Track.trackCounterNative("dialog", "force_update", "view", "soft", "","", "", "", "");
                        }
                        else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && forceUpdate.equals("2")) {
                            Log.i("WordTrek", "force update immediate");
                            // Set before the flow starts, so a user who leaves the immediate
                            // update is sent back into it on the next onResume.
                            isForcedUpdatePending = true;
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, 1);
                            Track.trackCounterNative("dialog", "force_update", "view", "hard", "","", "", "", "");
                        }
                        else {
                            GameSpecific.checkAndResumeGameFlow(forceUpdate);
                        }
                    } else {
                        Log.i("WordTrek", "force update not starting:"+ forceUpdate);
                        GameSpecific.checkAndResumeGameFlow(forceUpdate);
                    }
                } else {
                    Log.i("WordTrek", "force update no update available:"+ forceUpdate);
                    GameSpecific.checkAndResumeGameFlow(forceUpdate);
                }
            } catch (Exception e) {
                e.printStackTrace();
                GameSpecific.checkAndResumeGameFlow(forceUpdate);
            }
        });

        // The info request itself failed, for example when Play cannot be reached; the game flow
        // resumes without an update.
        appUpdateInfoTask.addOnFailureListener(e -> {
            Log.i("WordTrek", "force update failed");
            e.printStackTrace();
            GameSpecific.checkAndResumeGameFlow(forceUpdate);
        });
    }

    /**
     * Called from every onResume; it only acts while an immediate update started by forceUpdate
     * has not finished downloading.
     */
    public static void checkAndTriggerPendingUpdateFlow() {
        if (isForcedUpdatePending) {
            forceUpdate("2");
        }
    }

    /**
     * Replaces the shared manager, then installs a download that finished while the app was away.
     * It also resumes a flexible flow the app had started that is still in progress; errors from
     * restarting that flow are swallowed.
     */
    public static void checkForPendingInstall() {
        appUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate();
            }
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 1);
                } catch (Exception e){

                }
            }
        });
    }

    /**
     * Shows a short toast centred on screen, posted to the UI thread; the message is only logged
     * away when there is no activity or it is finishing.
     */
    public static void showMessage(String message) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        } else {
            Log.i("WordTrek", "Activity not set in showMessage");
        }
    }

    /**
     * Opens the help-centre route; contactUsSuggestion differs only in the route name.
     */
    public static void contactUs(String r, String issue, String sv, String theme, String pnp, String p) {
        contactUsRoute(r, issue, sv, theme, pnp, p, "helpCenter");
    }

    public static void contactUsSuggestion(String r, String issue, String sv, String theme, String pnp, String p) {
        contactUsRoute(r, issue, sv, theme, pnp, p, "helpCenterSuggestion");
    }

    /**
     * Builds a JSON payload of device, user and app details for a Flutter route and sends it
     * through the bridge. If User.get throws, user stays null, and the first user field read ends
     * the second try block. The payload then keeps only route, theme and r, and is still sent.
     */
    public static void contactUsRoute(String r, String issue, String sv, String theme, String pnp, String p, String routeName)
    {
        String userTr = "";
        User user = null;

        try {
            user = User.get();
            userTr = user.getTrackingRefId();
        } catch (Exception e) {

        }

        // Each put may fail; one failure stops the remaining fields, because they share this
        // single try block.
        JSONObject j = new JSONObject();
        try {
            j.put("route", routeName);
            j.put("theme", theme);
            j.put("r", r);
            j.put("pi", user.getPsId());
            j.put("tr", userTr);
            j.put("g", "4");
            j.put("c", "0");
            j.put("v", getVersionCode()+"");
            j.put("o", getOsVersion()+"");
            j.put("a", "");
            j.put("cc", getCountry());
            j.put("m", getDeviceModel());
            j.put("cn", user.getChosenName());
            j.put("ce", user.getChosenEmail());
            j.put("issue", issue);
            j.put("t", Track.getLastNJsTracking());
            j.put("gi", user.getGameUserInfoHash());
            j.put("createdAt", user.getCreated());
            j.put("email", user.getEmail());
            j.put("pnp", pnp);
            j.put("sv", sv);
            j.put("p", "PuzzlesSolved^"+p);
        } catch (Exception e) {

        }

        // Sent whatever fields made it into the payload, including an empty object if the first
        // put failed.
        FlutterBridge.sendDataToFlutterModule(j.toString(), true);
    }

    public static void handleNotifClick(Bundle extras) {
        GameSpecific.handleNotifClick(extras);
    }

    /**
     * Shows a dialog that the back key can cancel but a touch outside cannot; it uses the same
     * activity guard as showMessage.
     */
    public static void showAlert(final String title, final String msg) {
        if (activity != null && !activity.isFinishing()) {
            Log.i("WordTrek", "Showing Alert " + title + msg);
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setMessage(msg)
                            .setTitle(title)
                            .setCancelable(true)
                            .setPositiveButton("OK", (dialog, id) -> dialog.dismiss());
                    Dialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
            });
        } else {
            Log.i("WordTrek", "Activity not set in showAlert");
        }

    }

    /**
     * Needs context set by init or setContext; there is no null guard here.
     */
    public static String getFilesDirPath()
    {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getCacheDirPath()
    {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Integer division truncates, e.g. 1,699,999,999,999 ms becomes 1,699,999,999 s.
     */
    public static long getCurrentTimestamp()
    {
        return getCurrentTimestampMs() / 1000;
    }

    public static long getCurrentTimestampMs()
    {
        return System.currentTimeMillis();
    }

    /**
     * Seconds since boot, including time spent asleep, truncated to an int.
     */
    public static int getSystemUpTime()
    {
        return (int) (SystemClock.elapsedRealtime() / 1000);
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static int getOsCode() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Primary ABI reported by the build, passed to analytics in init.
     */
    public static String getCpuArch() {
        return android.os.Build.CPU_ABI;
    }

    public static boolean getAppPaused() {
        return PSUtil.appPaused;
    }

    /**
     * Reads through the activity with no null guard, unlike getDeviceId, which uses context and
     * returns "" when it is unset.
     */
    public static String getAndroidId() {
        String android_id = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.i("WordTrek", "Android id for user:" + android_id);
        return android_id;
    }

    /**
     * Returns a value in [nMin, nMax): Math.random() is below 1, so for 3 and 7 the result is 3 +
     * (int)(r * 4), which ranges over 3 to 6; equal bounds always give nMin.
     */
    public static int getRandomIntInRange(int nMin, int nMax) {
        return nMin + (int) (Math.random() * (nMax - nMin));
    }

    public static String getAdjustId() {
        return Adjust.getAdid();
    }

    /**
     * org.json removes a key whose value is null, so attribution fields that are unset are simply
     * absent; an exception yields "".
     */
    public static String getAdjustUserAttributionInJsonString(AdjustAttribution attribution) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("trackerToken", attribution.trackerToken);
            jsonObject.put("trackerName", attribution.trackerName);
            jsonObject.put("network", attribution.network);
            jsonObject.put("campaign", attribution.campaign);
            jsonObject.put("adgroup", attribution.adgroup);
            jsonObject.put("creative", attribution.creative);
            jsonObject.put("clickLabel", attribution.clickLabel);
            jsonObject.put("adid", attribution.adid);

            Log.d("WordTrek", "adjust user attribution data: " + jsonObject.toString());

            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A null attribution is dropped; otherwise its JSON goes to the
     * psUtilObj.setAdjustUserAttribution callback through Util.
     */
    public static void setAdjustUserAttribution(AdjustAttribution attribution) {
        if (attribution == null) {
            return;
        }

        try {
            Util.sendJSCallBack("psUtilObj.setAdjustUserAttribution", getAdjustUserAttributionInJsonString(attribution));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" both when there is no attribution yet and when reading it throws.
     */
    public static String getAdjustUserAttribution() {
        try {
            AdjustAttribution attribution = Adjust.getAttribution();

            Log.d("WordTrek", "adCap: call for set3" + attribution);

            if (attribution == null) {
                return "";
            }
            return getAdjustUserAttributionInJsonString(attribution);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * getAdvertisingIdInfo blocks and throws when run on the main thread; any exception, including
     * that one, leaves the empty string.
     */
    public static String getAdvertiserId() {
        String ai = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            ai = adInfo.getId();
        } catch (Exception e) {

        }
        return ai;
    }

    /**
     * The cache directory's parent is the app's private data directory.
     */
    public static String getBaseDirPath() {
        File dir = context.getCacheDir();
        return dir.getParent();
    }

    /**
     * Stays null when there is no external cache directory, since the resulting exception is
     * swallowed.
     */
    public static String getExternalBaseDirPath() {
        String extDirPath = null;
        try {
            File dir = context.getExternalCacheDir();
            extDirPath = dir.getParent();
        } catch(Exception e) {

        }
        return extDirPath;
    }

    /**
     * Returns the package's versionName, or "0" when there is no activity or the lookup fails.
     */
    public static String getBuildVersion()
    {
        if (PSUtil.activity == null) {
            Log.i("WordTrek", "Activity not set in contactUs");
            return "0";
        }
        PackageManager packageManager = PSUtil.activity.getPackageManager();
        PackageInfo packageInfo = null;
        String version = "0";
        try {
            packageInfo = packageManager.getPackageInfo(PSUtil.activity.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * Uses the SIM's country ISO code; returns "" without an activity, and lookup errors go to
     * Analytics while keeping "".
     */
    public static String getCountry() {
        String countryCode = "";
        if (activity == null) {
            Log.i("WordTrek", "Activity not set in getCountry");
            return countryCode;
        }

        try {
            TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
            countryCode = telephonyManager.getSimCountryIso();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return countryCode;
    }

    /**
     * Must run before the methods that read activity or context. The first batch of helpers is set
     * up synchronously, in this order, and the second batch waits for the timer below.
     */
    public static void init(Activity activity)
    {
        PSUtil.activity = activity;
        PSUtil.context = activity;

        AdIntelligence.init(activity);
        Analytics.init(PSUtil.activity);
        Ads.setActivity(PSUtil.activity);
        Controller.setContext(PSUtil.activity);
        FacebookWrapper.setActivity(PSUtil.activity);
        Experiment.setContext(PSUtil.activity);
        Track.setContext(PSUtil.activity);
        User.setContext(PSUtil.activity);
        Speak.setActivity(PSUtil.activity);
        PSNotifs.init(PSUtil.activity);
        PSLogin.init(PSUtil.activity);
        PSRuntime.init(PSUtil.activity);
        AdsGameSpecific.setAdMediationType();

        // The Flutter bridge activity, PSAds, Tapjoy and the Facebook SDK start only after
        // delayedInitTime milliseconds (1500 by default), so they are not ready when init returns.
        new CountDownTimer(delayedInitTime, delayedInitTime) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                FlutterBridge.setActivity(PSUtil.activity);
                PSAds.init(PSUtil.activity);
                Ads.initializeTapjoy();
                FacebookWrapper.get(); // init Facebook SDK
            }
        }.start();

        // Experiment and tracking data load synchronously; a failure is printed and init
        // continues.
        try {
            Experiment.get();   // load experiment
            Track.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after activity and context are set, so the size and country getters return real
        // values; isOnline here makes the first real connectivity query and fills its cache.
        Analytics.setDeviceInfo(PSUtil.getCpuArch(), PSUtil.getDeviceWidth() + "", PSUtil.getDeviceHeight() + "", PSUtil.getDeviceModel(), PSUtil.getDeviceId(), PSUtil.getCountry(), PSUtil.isOnline()+"");
    }

    /**
     * Scans the installed-application list linearly; the platform limits that list to packages
     * visible to this app.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = false;

        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(packageName)) {
                appInstalled = true;
                break;
            }
        }
        return appInstalled;
    }

    /**
     * Returns false when the package has no launch intent, i.e. it is not installed or has no
     * launcher activity.
     */
    public static boolean launchAnotherGame(String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            return false;
        }
        safeDkStartActivity(context, i);
        return true;
    }

    /**
     * The result passes through handlers in order: game-specific code, then Facebook's callback
     * manager, then the speech check, then PSLogin. A result Facebook consumes still reaches
     * PSLogin, because only the game and speech branches set decidedByGame.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // handle activity result for game specific things
    	boolean decidedByGame = GameSpecific.onActivityResult(requestCode, resultCode, data);
        CallbackManager callbackManager = FacebookWrapper.getCallbackManager();
    	if (!decidedByGame)	{

            // Facebook integration; speech input is only checked when Facebook did not handle the result
            if (callbackManager == null || !callbackManager.onActivityResult(requestCode, resultCode, data)) {
    		    // The speech input request code is treated as the speech recognizer result, and only
    		    // the top candidate is logged.
    		    if (requestCode == PSConstants.REQ_CODE_SPEECH_INPUT && resultCode == Activity.RESULT_OK && data != null) {
    			    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
    			    Log.i("WordTrek", "Result of speech input:" + result.get(0));
    			    decidedByGame = true;
    		    }
            }
    	}
        if (!decidedByGame) {
            PSLogin.handleSignInResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ads run their create step before the game-specific one.
     */
    public static void onCreate(Bundle savedInstanceState)
    {
        PSAds.onCreate(PSUtil.activity);
    	GameSpecific.onCreate();
    }

    /**
     * The Flutter module is told first, then ads, Tapjoy and the game hooks.
     */
    public static void onStart()
    {
        Log.d("WordTrek", "activity starting");
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onStart");
        PSAds.onStart(PSUtil.activity);
        Tapjoy.onActivityStart(activity);
        GameSpecific.onStart();
    }

    public static void onDestroy() {
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onDestroy");
        PSAds.onDestroy(PSUtil.activity);
        GameSpecific.onDestroy();
    }

    /**
     * Clearing this flag lets the next onResume count as an actual resume in isActualAppResume.
     */
    public static void onStop() {
        isMovingToGame = false;
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onStop");
        Tapjoy.onActivityStop(activity);
        PSAds.onStop(PSUtil.activity);
        GameSpecific.onStop();
    }

    /**
     * Either restarts the game, when the game asks for it after a long absence, or clears its
     * background time; both paths then notify Flutter, ads and the game hook.
     */
    public static void onRestart(Context context) {
        Log.d("WordTrek", "activity re-starting");
        if (GameSpecific.shouldGameRestart()) {
            GameSpecific.restartGame(context);
        } else {
            GameSpecific.setActivityBackgroundTime(0);
        }
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onRestart");
        PSAds.onRestart(PSUtil.activity);
        GameSpecific.onRestart(context);
    }

    /**
     * Marks the app paused before notifying the other layers, so getAppPaused is already true
     * while they run.
     */
    public static void onPause() {
       appPaused = true;
       FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onPause");
       PSAds.onPause(PSUtil.activity);
       GameSpecific.onPause();
       Analytics.sendReport("App paused");
    }

    /**
     * isMovingToGame is set true before isActualAppResume reads it, so that check reduces to
     * !FlutterViewActivity.isMovingToFlutter; app-open analytics and the game resume hook are
     * skipped while moving to Flutter.
     */
    public static void onResume() {
        Log.d("WordTrek", "activity resuming");
       appPaused = false;
       isMovingToGame = true;
       FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onResume");
       PSAds.onResume(PSUtil.activity);

       if (isActualAppResume()) {
           Analytics.setAppOpen();
           GameSpecific.onResume();
       }
       Analytics.sendReport("App resumed");

        // this is tied to app state, so its checked irrespective of actual resume
       checkAndTriggerPendingUpdateFlow();
    }

    /**
     * False only when both flags are set; with isMovingToGame false it is always true.
     */
    public static boolean isActualAppResume() {
        return !isMovingToGame || !FlutterViewActivity.isMovingToFlutter;
    }

    /**
     * True when either the game or the Flutter screen is the destination.
     */
    public static boolean isOnAnyAppActivity() {
        return isMovingToGame || FlutterViewActivity.isMovingToFlutter;
    }

    /**
     * Chartboost gets the back press after Flutter, then ads and the game hook.
     */
    public static void onBackPressed() {
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onBackPressed");
        Chartboost.onBackPressed();
        PSAds.onBackPressed(PSUtil.activity);
    	GameSpecific.onBackPressed();
    }

    /**
     * Returns "" when no context has been set.
     */
    public static String getDeviceId() {
        if (context == null) {
            Log.i("WordTrek", "Context not set in getDeviceId");
            return "";
        }
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns 0 before init; otherwise the default display's width in pixels.
     */
    public static int getDeviceWidth() {
        if (PSUtil.activity == null) {
            Log.i("WordTrek", "Activity not set in getDeviceWidth");
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        PSUtil.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        return width;
    }

    /**
     * Approximates the diagonal from pixels over densityDpi, which is the density bucket rather
     * than the exact screen dpi. For example, 1080x1920 at 420 dpi gives 2.57 and 4.57 inches, a
     * diagonal near 5.24, so it returns false against the 5.7-inch threshold. Needs init, as there
     * is no null guard.
     */
    public static boolean isTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double xInches = (double) metrics.widthPixels / metrics.densityDpi;
        double yInches = (double) metrics.heightPixels / metrics.densityDpi;
        double diagonalInches = Math.sqrt((xInches * xInches) + (yInches * yInches));
        if (diagonalInches >= 5.7) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 before init; otherwise the default display's height in pixels.
     */
    public static int getDeviceHeight() {
        if (PSUtil.activity == null) {
            Log.i("WordTrek", "Activity not set in getDeviceHeight");
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        PSUtil.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        return height;
    }

    /**
     * Same result as hasNetworkConnectivity, including its cache.
     */
    public static boolean isOnline() {
        if(!hasNetworkConnectivity()) {
            return false;
        }
        return true;
    }

    /**
     * Reuses the last answer until NETWORK_CHECK_INTERVAL seconds pass, e.g. after a check at
     * t=1000, any call with currentTime - 1000 under the interval returns the cached value. An
     * active network counts as connected whether or not it reaches the internet.
     */
    public static boolean hasNetworkConnectivity() {
        long currentTime = getCurrentTimestamp();
        if ((currentTime - lastNetworkCheck) < PSConstants.NETWORK_CHECK_INTERVAL) {
            return userIsNetworkConnected;
        }
        // Without a context this returns false and leaves the timestamp alone, so the next call
        // queries again.
        if (context == null) {
            Log.i("WordTrek", "Context not set in hasNetworkConnectivity");
            return false;
        }
        lastNetworkCheck = currentTime;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            userIsNetworkConnected = false;
        } else {
            userIsNetworkConnected = true;
        }
        return userIsNetworkConnected;
    }

    /**
     * Returns the integer versionCode, or 0 when the context is missing or the lookup fails.
     */
    public static int getVersionCode() {
        if (context == null) {
            Log.i("WordTrek", "Context not set in getVersionCode");
            return 0;
        }
        int version = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch(Exception e) {

        }
        return version;
    }

    /**
     * Created once, lazily, from the application context with a HurlStack; the first call needs
     * init to have set the activity.
     */
    public static RequestQueue getmRequestQueue()
    {
        if (mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack());
        }
        return mRequestQueue;
    }

    /**
     * Changes only the context; methods that read the activity keep using the one set by init.
     */
    public static void setContext(Context ctxt)
    {
        context = ctxt;
    }

    /**
     * Updates the current activity, the class-name map and the game-specific copy together.
     */
    public static void setCurrentActivity(Activity activity)
    {
        PSUtil.currentActivity = activity;
        activityMap.put(activity.getLocalClassName(), activity);
        GameSpecific.setCurrentActivity(activity);
    }
    public static Activity getCurrentActivity()
    {
        return PSUtil.currentActivity;
    }

    /**
     * Passes the intent's data URI to Adjust so deep-link opens count toward attribution.
     */
    public static void handleNewIntent(Intent intent) {

        // pass to adjust for deep links
        Log.d("WordTrek", "Adjust log: " + "the deeplinkg parameters: " + intent.getDataString());

        Adjust.appWillOpenUrl(intent.getData(), context);
    }

    /**
     * False in silent or vibrate mode; if reading the ringer fails, the error is logged and sound
     * is assumed playable.
     */
    public static boolean isSoundPlayable() {
        boolean soundPlayable = true;
        try {
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audio.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                soundPlayable = false;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return soundPlayable;
    }

    /**
     * Only affects init calls made after this one.
     */
    public static void setDelayedInitTime(int time) {
        delayedInitTime = time;
    }

    // battery utils

    public static int getBatteryLevel() {
        // On Lollipop and later, reads the capacity percent directly; earlier versions compute
        // level * 100 / scale, e.g. level 45 of scale 50 gives 90.
        int level = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
            level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        else {
            // Registering a null receiver only returns the last sticky battery broadcast and
            // registers nothing.
            Intent intent = new ContextWrapper(activity.getApplicationContext()).
                    registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            level = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 /
                    intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
        }

        return level;
    }

    /**
     * The action comes from argument "a"; numeric and boolean results are returned as strings, and
     * an action not listed returns null.
     */
    public static String handleDartCall(MethodCall call) {
        String result = null;
        String action = call.argument("a");
        Log.i("WordTrek", "flutter handle Dart Call - action:" + action);
        switch(action) {
            case "getAdvertiserId":
                result = getAdvertiserId();
                break;
            case "getDeviceId":
                result = getDeviceId();
                break;
            case "isOnline":
                result = isOnline() + "";
                break;
            case "getDeviceHeight":
                result = getDeviceHeight() + "";
                break;
            case "getAdjustId":
                result = getAdjustId();
                break;
            case "getOsVersion":
                result = getOsVersion();
                break;
            case "getCountry":
                result = getCountry();
                break;
            case "getDeviceModel":
                result = getDeviceModel();
                break;
            case "getDeviceWidth":
                result = getDeviceWidth() + "";
                break;
        }
        return result;
    }

    // logs the launch through SafeDK before starting the activity
    public static void safeDkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The SafeDK line is logged even when the intent is null and nothing is started.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
