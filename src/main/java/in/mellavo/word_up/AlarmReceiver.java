/*
 * Receives scheduled alarm broadcasts, decides whether to post a reminder, social or themed-puzzle
 * notification, builds it and records the outcome through Track. onReceive first hands the
 * broadcast Context to the game singletons and this class's static context, then reads a numeric
 * type from the JSON "info" extra and dispatches: types 1 and 2 go through triggerNotifs into
 * handleDailyNotif, types 6 and 7 into showNotif, and type 8 into showThemedQuestNotif. The chosen
 * content picks one of the private builders, which assemble RemoteViews and fall back to
 * commonNotif when images are missing or the platform is below Jelly Bean. Static fields (context,
 * textOrImage, alarmNo, trackDayValue, appLive) carry state between these calls, so any public
 * method relies on onReceive having run first in the same process. Every broadcast ends by saving
 * and syncing tracking and calling exitApp, which may schedule a delayed process exit.
 */
package in.mellavo.word_up;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import in.mellavo.Constants;
import in.mellavo.Flags;
import in.mellavo.Game;
import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.Friends;
import in.mellavo.common.Track;
import in.mellavo.common.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-broadcast objects live in instance fields, while state that must survive between broadcasts
 * or be read by other methods is kept in static fields.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Replaced on every onReceive and read by every builder and notification method, so none of
     * them can run in this process before the first broadcast has set it.
     */
    private static Context context = null;
    private static int counter = 0;
    /**
     * Label passed to tracking and bundles. socialNotifRequest resets it to "image", but
     * handleDailyNotif and getSocialNotif only ever set it to "text", so within one process it
     * keeps whatever value an earlier call left.
     */
    public  static String textOrImage = "image";
    /**
     * 8 * 60 * 1000 = 480000, passed to Timer.schedule as milliseconds, so exitApp waits eight
     * minutes before its check.
     */
    private static final int NOTIFRESTART_INTERVAL = 8 * 60 * 1000;
    /**
     * The fid codes that handleDailyNotif uses to choose a builder in its final switch. Codes with
     * no case there, such as NOTIF_ORDINARY and NOTIF_INVITE_FRIENDS_TEXT, end up in commonNotif.
     * The two social codes are only written to the log by showSocialRequestNotif.
     */
    private static final int NOTIF_ORDINARY = 0;
    private static final int NOTIF_PUZZLE_PREVIEW = 1;
    private static final int NOTIF_DAILY_BONUS = 2;
    private static final int NOTIF_INVITE_FRIENDS = 3;
    private static final int NOTIF_SPINNER = 4;
    private static final int NOTIF_BRAIN_WORKOUT = 5;
    private static final int NOTIF_PESKY_PUZZLE = 6;
    private static final int NOTIF_INVITE_FRIENDS_TEXT = 7;
    private static final int NOTIF_SOCIAL = 8;
    private static final int NOTIF_SOCIAL_PSEUDO = 9;
    /**
     * Read by exitApp both before it schedules the timer and again when the timer fires. It
     * changes only through init and setAppLive.
     */
    private static boolean appLive;
    private static boolean appPaused;
    /**
     * Holds the last day label that handleDailyNotif computed, either "C" plus the
     * consecutive-login count or "L" plus the lapsed days, for example "C4" or "L9".
     */
    public static String trackDayValue = "";

    public static String getTrackDayValue(){
        return trackDayValue;
    }

    public static void setTrackDayValue(String day){
        trackDayValue = day;
    }
    /**
     * Passes all nine strings in order to Track.trackCounter. The order is source, outcome, day,
     * name, alarm number, text-or-image, coin-or-spin, experiment, data. Several callers reuse
     * some of these slots for other values, such as timestamps or login counts, so a change of
     * order here changes what every record means.
     */
    private void trackLocalNotifTracking(String from, String type, String day, String name, String alarmNo, String textOrImage, String coinSpin, String exp, String data){
        Track.trackCounter(from, type, day, name, alarmNo, textOrImage, coinSpin, exp, data);
    }

    /**
     * The alarm type most recently handled by triggerNotifs. It stays -1 until triggerNotifs runs,
     * and the social paths copy it into their tracking and launch extras.
     */
    static int alarmNo = -1;
    /**
     * Loaded in onReceive. A field stays null if initialisation threw before reaching its get()
     * call.
     */
    private Game game = null;
    private User user = null;
    private Flags flags = null;
    private Track track = null;
    /**
     * The type parsed from the broadcast's "info" JSON in onReceive.
     */
    private int type = 0;

    /**
     * Entry point for every alarm. It initialises storage and the singletons, validates the
     * extras, runs one handler and always finishes by saving tracking and calling exitApp, except
     * on the missing-bundle path, which exits without saving.
     */
    @Override
    public void onReceive(Context c, Intent intent){
        // Points Cocos2dx local storage at this Context and opens its database on every broadcast.
        // The result of init is only logged.
        Cocos2dxLocalStorage.setContext(c);
        Log.i("WordTrek", "Cocos local storage init:" + Cocos2dxLocalStorage.init("jsb.sqlite", "data"));
        context = c;

        // Each class receives the context before its get() is called. An exception skips the
        // remaining loads, is logged and tracked as alarm_init, and does not stop the broadcast,
        // so the handlers below may see null fields.
        try {
            User.setContext(context);
            Game.setContext(context);
            Flags.setContext(context);
            Friends.setContext(context);
            Track.setContext(context);
            Util.setContext(context);

            game = Game.get();
            flags = Flags.get();
            track = Track.get();
            Experiment.get();
            user = User.get();
            Friends.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("WordTrek", "Exception when attempting to init in alarm");
            trackLocalNotifTracking("local", "error", "", "alarm_init", "", "", "", "0", "");
        }

        // A broadcast with no extras cannot carry the type, so it is tracked as bundle_missing and
        // ends here. Unlike the missing-type path, this path does not save tracking first.
        Bundle bun = intent.getExtras();

        if (bun == null) {
            Log.i("WordTrek", "Alarm triggered without bundle.");
            trackLocalNotifTracking("local", "not_sent", "", "bundle_missing", "", "", "", "0", "");
            exitApp();
            return;
        }

        // A missing "info" string, malformed JSON or a missing or non-integer "type" key all land
        // in the catch. The catch tracks missing_type, saves and syncs tracking, then exits.
        String info = bun.getString("info");
        try {
            JSONObject data = new JSONObject(info);
            type = data.getInt("type");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("WordTrek", "Type param missing from bundled info in AlarmReceiver");
            trackLocalNotifTracking("local", "not_sent", "", "missing_type", "", "", "", "0", "");
            if (null != track) {
                track.save();
                track.syncTracking();
            }
            exitApp();
            return;
        }

        // Types 1 and 2 are daily reminders, 3 calls handleAlarmAfter, 6 and 7 are word-reveal
        // reminders, and 8 is the themed quest. Any other value is only logged.
        try {
            switch (type) {
            case 1:
            case 2:
                triggerNotifs(type);
                break;
            case 3:
                handleAlarmAfter();
                break;
            // Types 6 and 7 pass 15 and 120 to showNotif. There, 15 selects the d01 puzzle layout
            // and any other value selects the d02 image layout.
            case 6: {
                Log.d("WordTrek","Day 0 user activity triggered");
                showNotif(15);
                break;
            }
            case 7: {
                Log.d("WordTrek","120 min after notif triggered");
                showNotif(120);
                break;
            }
            case 8: {
                Log.d("WordTrek","triggering themed quest notif");
                showThemedQuestNotif();
                break;
            }
            default:
                Log.i("WordTrek", "NO-HANDLE:" + type);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("WordTrek","error");
            Analytics.logException(e);
        }

        // Saving comes before syncing so that the records written during this broadcast are on
        // disk before the sync reads them. track is null only if its load threw.
        if (null != track) {
            track.save();
            track.syncTracking();
        }
        // May schedule a System.exit if the app is not live, so it must stay the last step after
        // tracking is saved.
        exitApp();

    }

    /**
     * Delegates with randomFlag true. The overload below returns false for any argument, so both
     * forms report false.
     */
    public boolean canSendSocialNotif() {
        return this.canSendSocialNotif(true);
    }

    public boolean canSendSocialNotif(boolean  randomFlag) {
        return false;
    }

    /**
     * Posts a social notification for pending requests, or a periodic pseudo one when there are
     * none. If neither is posted it falls back to handleDailyNotif with the last alarm number. On
     * success it stamps lastDailyNotif, so handleDailyNotif's window also counts social
     * notifications.
     */
    public void socialNotifRequest(String data) {

        // Created fresh on each call. Its open requests come only from the handleOpenRequests call
        // below.
        FbRequest fbRequest = new FbRequest();

        JSONObject jsonObject = null ;
        String api_type = "";
        // If parsing fails, jsonObject stays null and api_type stays empty. The "api" check then
        // fails, and the method goes straight to the not-sent tracking and the daily fallback.
        try{
            jsonObject = new JSONObject(data);
            api_type = jsonObject.getString("type");
        }
        catch (Exception e ){
            Analytics.logException(e);
        }

        // Reset for every social attempt. Devices below Jelly Bean cannot show the custom layouts,
        // so they are labelled text from the start.
        textOrImage = "image";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            textOrImage = "text";
        }
        // send social notification
        boolean flag = false;
        int req_type = 0;
        String noti_type = "";
        String coinSpin = "";
        boolean notif_coin_send= false;
        // Only payloads whose type is "api" with apiId 3 can produce a social notification. Every
        // other apiId leaves flag false and so falls back to the daily notification.
        if ( api_type.equals("api")) {
            try {
                req_type = jsonObject.getInt("apiId");
                Log.d("api_id", String.valueOf(jsonObject.getInt("apiId")));
            } catch (Exception e) {
                Analytics.logException(e);
            }

            // The same preference file holds nc_99 for handleDailyNotif. The dd/MM/yyyy formatter
            // stores dates at day precision, so todayString carries no time of day.
            SharedPreferences sharedPreferences = context.getSharedPreferences("WordupPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Date now = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            String todayString = formatter.format(now);

            if(req_type ==  3){
                // Requests of kind 2 are tried first and labelled coins. Only when none are open
                // are kind 6 requests read, and the label becomes spins even if that list is empty
                // too.
                int removeReq = 2;
                fbRequest.handleOpenRequests(jsonObject);
                JSONArray currReqarray = fbRequest.getOpenRequests(removeReq);
                if ( currReqarray.length() > 0 ){
                    coinSpin = "coins";
                }
                else{
                    removeReq = 6 ;
                    currReqarray = fbRequest.getOpenRequests(removeReq);
                    coinSpin = "spins";
                }
                Log.d("WordTrek", "currReqArray  " + currReqarray.toString());
                // No open request of either kind, so the only option is the pseudo notification,
                // sent at most once per cycle.
                if (currReqarray.length() == 0) {
                    Log.d("WordTrek", "Can send pseudo notif");

                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.MONTH, 1);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.YEAR, 2017);

                    Date dt = cal.getTime();
                    // dt begins at a fixed fallback parsed from a constant string. A user with no
                    // stored cycle date is therefore measured against that fallback rather than
                    // against today.
                    try {
                        dt = formatter.parse("01/01/2017");
                    } catch (Exception e) {
                        Log.d("WordTrek", "error getting dates");
                    }
                    // The default is an empty string, which the formatter cannot parse. In that
                    // case, or when the stored text is malformed, the exception is only logged and
                    // dt keeps the fallback.
                    String socialTimeString = sharedPreferences.getString("social_notif_cyc", "");
                    Log.d("WordTrek", "date from shared pref:" + socialTimeString);
                    if (socialTimeString != null) {
                        try {
                            dt = formatter.parse(socialTimeString);
                            Log.d("old date is ", dt.toString());
                        } catch (Exception e) {
                            Log.d("WordTrek", "error converting dates");
                        }
                    }
                    Log.d("WordTrek", "current date and old date is" + todayString + " and " + dt);
                    // TimeUnit.DAYS.convert truncates toward zero, so a gap of 6 days and 23 hours
                    // gives diffDays = 6.
                    long diff = now.getTime() - dt.getTime();
                    long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    Log.d("WordTrek", String.valueOf(diffDays) + "value of difference of days");
                    // Strictly greater than 6 means at least seven whole days have passed since
                    // the stored cycle date. For example, 6 days 23 hours is skipped and 7 days 1
                    // hour is sent.
                    if (diffDays > 6) {
                        Log.d("WordTrek", "Sending the Pseudo notif");
                        // Both arrays have one null element, so showSocialRequestNotif receives a
                        // null name and a null icon. getSocialNotif then falls back to a plain
                        // commonNotif and marks textOrImage as text.
                        Bitmap[] bitmaps = new Bitmap[1];
                        String[] names = new String[1];
                        Log.d("WordTrek", String.valueOf(false));
                        showSocialRequestNotif(names[0], bitmaps[0], -1, true, "coins");
                        noti_type = "pseudo_social";
                        notif_coin_send = true;
                        // Storing today's date restarts the cycle, so the next pseudo notification
                        // needs another seven whole days.
                        editor.putString("social_notif_cyc", todayString);
                        editor.apply();
                        flag = true;
                    } else {
                        Log.d("WordTrek", "No need to send psedudo notif");
                        flag = false;
                    }

                } else {
                    // Maps each sender name to 1, so the size counts distinct senders. Entries
                    // whose sender name cannot be read are skipped.
                    Map<String, Integer> friendList = new HashMap<>();
                    for (int i = 0; i < currReqarray.length(); i++) {
                        try {
                            friendList.put(currReqarray.getJSONObject(i).getJSONObject("from").getString("name"), 1);
                        } catch (Exception e) {
                            Log.d("WordTrek", "error getting the name of the sender of the request");
                        }
                    }
                    // total_notifs counts distinct senders and total_requests counts raw entries.
                    // For example, three requests from two friends give 2 and 3.
                    int total_notifs = friendList.size();
                    int total_requests = currReqarray.length();
                    Log.d("WordTrek", "Total Requests pending" + String.valueOf(total_notifs));
                    String displayName = "";
                    // The random index is drawn over the raw request list, so a sender with
                    // several requests is proportionally more likely to be named. Whether the
                    // upper bound is reachable depends on Util.getRandomIntInRange.
                    int req_no = Util.getRandomIntInRange(0, total_requests);
                    Bitmap icon = null;
                    try {
                        JSONObject js = currReqarray.getJSONObject(req_no);
                        displayName = js.getJSONObject("from").getString("name");
                        js.getJSONObject("from").getString("id");
                        Log.d("WordTrek", "whether friend is playing? " + String.valueOf(false));
                        // The picture is looked up by the sender's full name plus ".jpg" in the
                        // image directory. If the file is absent, decodeFile yields null and the
                        // notification falls back to text.
                        icon = BitmapFactory.decodeFile(Util.getImageDirPath() + displayName + ".jpg");
                        // Only the first space-separated word is shown, so a sender named with two
                        // words appears by the first one.
                        displayName = displayName.split(" ")[0];
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Passes the number of other distinct senders. With three distinct senders
                    // that is 2, which showSocialRequestNotif renders as "2 others have". With one
                    // sender it is 0, which selects the single-sender text.
                    showSocialRequestNotif(displayName, icon, total_notifs - 1, false, coinSpin);
                    flag = true;
                    noti_type = "social";
                    editor.putString("social_notif_cyc", todayString);
                    editor.apply();
                }
            }
            else{
                Log.d("WordTrek", "apiid is not assigned value");
            }
        }
        else
            Log.d("WordTrek", "api_type not equal to api");
        // Nothing social was posted, so this is tracked as not sent and the daily notification is
        // tried instead. Its boolean result is not used here to stamp lastDailyNotif.
        if (!flag) {
            trackLocalNotifTracking("social", "not_sent", "social", "req_abs_date_diff", "" + AlarmReceiver.alarmNo, textOrImage, coinSpin, "0", "");
            Log.d("WordTrek", "Check for local notif");
            handleDailyNotif(AlarmReceiver.alarmNo);
        }
        else {
            // notif_coin_send is set only on the pseudo path, which always shows coins. This line
            // makes the tracked label match the text even when the empty second lookup had set it
            // to spins.
            if ( notif_coin_send) {
                coinSpin = "coins";
            }
            trackLocalNotifTracking("social", "sent", noti_type, "request", "" + AlarmReceiver.alarmNo, textOrImage, coinSpin, "0", "");
            // Stamping lastDailyNotif makes handleDailyNotif's 43200 window treat a social
            // notification like a daily one, and save("alarm") persists it.
            flags.setLastDailyNotif(Util.getCurrentTimestamp());
            flags.save("alarm");
        }
    }

    private void handleAlarmAfter() {
    }

    /**
     * Chooses and posts the daily reminder, returning true only when one was posted. It returns
     * false whenever nothing suitable applies, and also after the level-99 new-content notice, so
     * that notice does not stamp lastDailyNotif. The type argument is the alarm number, and 2
     * enables the sender path.
     */
    private boolean handleDailyNotif(int type) {
        Log.d("WordTrek", "Attempting local notif");
        //send notification
        Log.i("WordTrek", "Handling daily notif:" + type);
        Bitmap mLargeIcon;
        int lastLogin = game.getLastLogin();
        int cons = game.getConsecutiveLogins();

        int curDay = Util.getDayOfYear();
        long lastDailyNotif = flags.getLastDailyNotif();
        long senderNotif = flags.getLastSenderNotif();
        long curTs = Util.getCurrentTimestamp();
        boolean doSenderNotif = false;
        // Inside the 43200 window since the last daily notification, only one case continues: cons
        // == 1 with alarm type 2 and at least 259200 since the last sender notification. For
        // example, a difference of 300000 passes, while 100000 returns false here.
        if( curTs - lastDailyNotif < 43200){
            // doSenderNotif is true only when cons == 1 and type == 2. In the active branch that
            // case goes to the sender block before doSenderNotif is checked, so the flag ends up
            // blocking only inactive users and unmatched active cases.
            if( cons == 1 && type == 2 && ( curTs - senderNotif >= 259200)){
                doSenderNotif = true ;
            }
            else {
                Log.i("WordTrek", "Already checked for today's notif.");
                trackLocalNotifTracking("local", "not_sent", "" + cons, "sent_recently", "" + type, "" + lastDailyNotif, "" + senderNotif, "0", "");
                Log.i("WordTrek", "NO-NOTIF:" + ERRORS.SENDER_THREE_DAY);
                return false;
            }

        }

        // show the new world content once when the user reaches max level
        int level = game.getLevel();
        Log.i("WordTrek", "Level = " + level);
        SharedPreferences sharedPreferences = context.getSharedPreferences("WordupPref",Context.MODE_PRIVATE);
        if (level == 99) {
            Log.i("WordTrek", "trying to send notif");
            if (!sharedPreferences.getBoolean("nc_99",false)) {
                showNewDataNotif();

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("nc_99",true);
                editor.apply();

                Log.i("WordTrek", "User in max level showing new world content");
                trackLocalNotifTracking("local", "sent", "", "new_world", "" + type, "", "", "0", "");
                // Returning false keeps triggerNotifs from stamping lastDailyNotif for this
                // notice.
                return false;
            }
            else{
                Log.i("WordTrek", "Not sending notif, already sent level:" + level + ", flag:" + sharedPreferences.getBoolean("nc_99",false));
            }
        } else {
            if(!sharedPreferences.getBoolean("nc_99",false) ) {
                Log.i("WordTrek", "Marking notif flag");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("nc_99", true);
                editor.apply();
            }
        }

        Log.i("WordTrek", "Last login info:" + lastLogin + ";" + cons);

        String app_name = "";
        String title = "";
        Notification notification;
        Intent broadcastIntent;
        // On Android O and later every notification needs a channel. Creating a channel that
        // already exists is allowed by the platform and keeps its original importance.
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = "WordTrek";
            // Create a notification and set the notification channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel;
            mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, name, importance);
            notificationmanager.createNotificationChannel(mChannel);
            }

        // The launch intent is created before the content is chosen. Its day, notifName, alarmNo
        // and textOrImage extras are added only after the branch below has settled them.
        broadcastIntent = new Intent(context, AppActivity.class);
        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        broadcastIntent.addCategory("launchType");
        Bundle bundle  = new Bundle();
        bundle.putString("from", "local");
        bundle.putString("launchType", "launchLocalNotif");

        app_name = context.getResources().getString(R.string.app_name);
        title = context.getResources().getString(R.string.notif_daily_title);
        String buttonText = context.getResources().getString(R.string.notif_open_worktrek);
        // The default large icon. Most branches below replace it with a content-specific drawable
        // or a friend picture.
        mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.appicon);
        // Four slots, filled by Friends.getRandomInvitable. getInviteFriendsNotif requires exactly
        // four.
        Bitmap[] friendBitmaps = new Bitmap[4];
        String[] friends = new String[4];
        String content = "";
        int fid = NOTIF_ORDINARY;
        String day = "";
        String notifName = "";
        int lapsedDays = 0;
        Log.i("WordTrek", "Notif info:" + lastLogin + ";" + curDay);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            textOrImage = "text";
        }
        // Active means no login recorded (0), a login today, or a login yesterday. For example,
        // curDay 100 with lastLogin 99 is active, while lastLogin 97 is inactive.
        if (lastLogin == 0 || (lastLogin == curDay || lastLogin == curDay - 1)) {
            // User active
            Log.i("WordTrek", "C:" + cons);
            // Alarm type 2 on the first consecutive day takes the sender path, whatever
            // doSenderNotif says.
            if( cons == 1 && type == 2){
                day = "C" + cons;
                trackDayValue = day;
                int hres = Friends.getRandomInvitable(friendBitmaps, friends, 4);
                Log.d("WordTrek", "hres: " + hres);
                // An error code from getRandomInvitable means there are no friend pictures. The
                // invite title is then used as both title and text, the fid is one that
                // commonNotif handles, and the reason from Util.getFailReason is tracked.
                if (Util.isErrorCode(hres)) {
                    Log.i("WordTrek", "Friend info not found");
                    content = context.getResources().getString(R.string.notif_invite_title);
                    title = content;
                    String fail_reason = Util.getFailReason(hres);
                    textOrImage = "text";
                    fid = NOTIF_INVITE_FRIENDS_TEXT;
                    trackLocalNotifTracking("local", "sent_text", day, "sender" + "_img", "" + type, fail_reason, "", "0", "");
                } else {
                    content = context.getResources().getString(R.string.notif_daily_content_friend);
                    title = context.getResources().getString(R.string.notif_invite_title);
                    content = content.replace("%FRIEND%", Util.getFirstName(friends[0]));
                    fid = NOTIF_INVITE_FRIENDS;
                    mLargeIcon = friendBitmaps[0];
                    buttonText = context.getResources().getString(R.string.notif_invite_button);
                }

                // Users in variant var1 of notifs_optmization get the daily bonus content instead
                // of the invite content. Only the other variant fills %COINS% with 100, sets show
                // screen 13 and stamps lastSenderNotif, so the 259200 gap in the window check
                // applies only to that variant.
                String notifsVariant = Experiment.getChosenVariant("notifs_optmization");
                Log.d("WordTrek", "The notif to be send is " + notifsVariant);
                if (notifsVariant.equals("var1")) {
                    content = context.getResources().getString(R.string.daily_bonus_content);
                    title = context.getResources().getString(R.string.daily_bonus_title);
                    mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.reminder);
                    buttonText = context.getResources().getString(R.string.notif_bonus_button);
                    fid = NOTIF_DAILY_BONUS;
                } else {
                    content = content.replace("%COINS%", "100");
                    title = title.replace("%COINS%", "100");
                    flags.setShowScreen(13);
                    flags.setLastSenderNotif(curTs);
                }
                notifName = "sender";
            }
            else {
                // cons % 3 rotates invite, spin and bonus. For example, cons 3 gives 0 (invite), 4
                // gives 1 (spin) and 5 gives 2 (bonus). cons 1 with alarm type 1 gives 1 (spin).
                // Only a negative cons gives a negative remainder, which reaches default.
                int consDay = cons % 3;
                day = "C" + cons;
                trackDayValue = day;
                Log.i("WordTrek", "Cons day:" + consDay);

                // A true doSenderNotif means this run was let through the window only for a sender
                // notification, so other active content is not sent.
                if( doSenderNotif){
                    trackLocalNotifTracking("local", "not_sent", day, "sent_recently", "" + type, "" + lastDailyNotif, "" + senderNotif, "0", "");
                    Log.i("WordTrek", "NO-NOTIF:" + ERRORS.C_SENT_RECENTLY);
                    return false;
                }

                switch (consDay) {
                    case 0:
                        int hres = Friends.getRandomInvitable(friendBitmaps, friends, 4);
                        if (Util.isErrorCode(hres)) {
                            Log.i("WordTrek", "Friend info not found");
                            content = context.getResources().getString(R.string.notif_invite_title);
                            title = content;
                            String fail_reason = Util.getFailReason(hres);
                            textOrImage = "text";
                            fid = NOTIF_INVITE_FRIENDS_TEXT;
                            trackLocalNotifTracking("local", "sent_text", day, "invite" + "_img", "" + type, fail_reason, "", "0", "");
                        } else {
                            content = context.getResources().getString(R.string.notif_daily_content_friend);
                            title = context.getResources().getString(R.string.notif_invite_title);
                            content = content.replace("%FRIEND%", Util.getFirstName(friends[0]));
                            fid = NOTIF_INVITE_FRIENDS;
                            mLargeIcon = friendBitmaps[0];
                            buttonText = context.getResources().getString(R.string.notif_invite_button);
                        }
                        String notifsVariant = Experiment.getChosenVariant("notifs_optmization");
                        Log.d("WordTrek", "The notif to be send is " + notifsVariant);
                        if( notifsVariant.equals("var1") ) {
                            content = context.getResources().getString(R.string.daily_bonus_content);
                            title = context.getResources().getString(R.string.daily_bonus_title);
                            mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.reminder);
                            buttonText = context.getResources().getString(R.string.notif_bonus_button);
                            fid = NOTIF_DAILY_BONUS;

                        }
                        else {
                            content = content.replace("%COINS%", "100");
                            title = title.replace("%COINS%", "100");
                            flags.setShowScreen(13);
                        }
                        notifName = "invite";
                        break;
                    case 1:
                        // With no spins available, nothing is posted for this day and the method
                        // returns false.
                        if (!game.checkIfSpinsPresent()) {
                            String spinNotifsVariant = Experiment.getChosenVariant("notifs_optmization");
                            if( spinNotifsVariant.equals("var1") ) {
                                content = context.getResources().getString(R.string.daily_bonus_content);
                                title = context.getResources().getString(R.string.daily_bonus_title);
                                mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.reminder);
                                buttonText = context.getResources().getString(R.string.notif_bonus_button);
                            }
                            trackLocalNotifTracking("local", "not_sent", day, "spin", "" + type, "", "", "0", "");
                            Log.i("WordTrek", "NO-NOTIF:" + ERRORS.C_NO_SPIN);
                            return false;
                        } else {
                            content = context.getResources().getString(R.string.daily_spinner_content);
                            mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.spinner);
                            flags.setShowScreen(23);
                            fid = NOTIF_SPINNER;
                            notifName = "spin";
                        }
                        break;
                    case 2:
                        //send daily bonus
                        notifName = "bonus";
                        // The daily bonus reminder is skipped when the user has already logged in
                        // today.
                        if(lastLogin == curDay){
                            trackLocalNotifTracking("local", "not_sent", day, "bonus", "" + type, "", "", "0", "");
                            Log.i("WordTrek", "NO-NOTIF:" + ERRORS.C_LAST_LOGIN_CUR);
                            return false;
                        } else {
                            content = context.getResources().getString(R.string.daily_bonus_content);
                            title = context.getResources().getString(R.string.daily_bonus_title);
                            mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.reminder);
                            buttonText = context.getResources().getString(R.string.notif_bonus_button);
                            fid = NOTIF_DAILY_BONUS;
                        }
                        break;
                    default:
                        trackLocalNotifTracking("local", "not_sent", day, "no_match", "" + type, "", "", "0", "");
                        Log.i("WordTrek", "NO-NOTIF:" + ERRORS.C_NO_MATCH);
                        return false;
                }
            }
        } else {
            // User inactive
            lapsedDays = curDay - lastLogin - 1;
            if (lapsedDays < 0)
                lapsedDays += 365;
            Log.i("WordTrek", "L:" + lapsedDays);
            Log.i("WordTrek", "Lapsed Days:" + lapsedDays);
            day = "L" + lapsedDays;
            trackDayValue = day;
            // While inside the recent-notification window, an inactive user gets nothing.
            if( doSenderNotif){
                trackLocalNotifTracking("local", "not_sent", day, "sent_recently", "" + type, "" + lastDailyNotif, "" + cons, "0", "");
                Log.i("WordTrek", "NO-NOTIF:" + ERRORS.L_SENT_RECENTLY);
                return false;
            }
            // Fixed schedule by lapsed days: hint on 1, 6, 12, 23 and on 2, 7, 13; bonus on 3, 8
            // and 11; spin on 4, 9, 22; brain workout on 5, 10, 14, 25. The default case then
            // repeats every 14 days from day 27 and from day 48.
            switch (lapsedDays) {
                case 1:
                case 6:
                case 12:
                case 23:
                    //show an expose one
                    content = context.getResources().getString(R.string.lapsed_wotd_content_1);
                    title = context.getResources().getString(R.string.lapsed_wotd_title_1);
                    mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_token);
                    flags.setShowScreen(4);
                    // Show screen 4 and a free reveal are set on flags here. In triggerNotifs they
                    // are saved only after this method returns true.
                    flags.setFreeExposeOne(true);
                    fid = NOTIF_PUZZLE_PREVIEW;
                    notifName = "hint";

                    break;
                case 2:
                case 7:
                case 13:
                    //show an expose one
                    title = context.getResources().getString(R.string.lapsed_wotd_content_2);
                    content = title;
                    mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_token);
                    fid = NOTIF_PUZZLE_PREVIEW;
                    flags.setShowScreen(4);
                    buttonText = context.getResources().getString(R.string.notif_play_now);
                    flags.setFreeExposeOne(true);
                    notifName = "hint";
                    break;
                case 3:
                case 8:
                    //show daily bonus notification
                    content = context.getResources().getString(R.string.lapsed_wotd_content_3);
                    title = context.getResources().getString(R.string.lapsed_wotd_title_3);
                    mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.reminder);
                    buttonText = context.getResources().getString(R.string.notif_bonus_button);
                    fid = NOTIF_DAILY_BONUS;
                    notifName = "bonus";
                    break;
                case 4:
                case 9:
                case 22:
                    //send spin if user has spins
                    if (!game.checkIfSpinsPresent()) {
                        trackLocalNotifTracking("local", "not_sent", day, "spin", "" + type, "", "", "0", "");
                        Log.i("WordTrek", "NO-NOTIF:" + ERRORS.L_NO_SPIN);
                        return false;
                    } else {
                        content = context.getResources().getString(R.string.daily_spinner_content);
                        mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.spinner);
                        flags.setShowScreen(23);
                        fid = NOTIF_SPINNER;
                        notifName = "spin";
                    }
                    break;
                case 5:
                case 10:
                    //send brain workout notif
                    content = context.getResources().getString(R.string.lapsed_wotd_content_5);
                    mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.brain_icon);
                    title = content;
                    fid = NOTIF_BRAIN_WORKOUT;
                    notifName = "other";
                    break;
                case 14:
                case 25:
                    //send brain workout notif
                    content = context.getResources().getString(R.string.lapsed_wotd_content_14);
                    mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.brain_icon);
                    flags.setShowScreen(4);
                    title = content;
                    fid = NOTIF_BRAIN_WORKOUT;
                    notifName = "other";
                    break;
                case 11:
                    //send daily bonus notif
                    content = context.getResources().getString(R.string.lapsed_wotd_content_11);
                    // The lapsed day 11 bonus text and title both have %COINS% replaced with 10,
                    // unlike the 100 used on the active paths.
                    content = content.replace("%COINS%", "10");
                    title = context.getResources().getString(R.string.lapsed_wotd_title_11);
                    title = title.replace("%COINS%", "10");
                    mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.reminder);
                    buttonText = context.getResources().getString(R.string.notif_play);
                    fid = NOTIF_DAILY_BONUS;
                    notifName = "bonus";
                    break;
                default:
                    // Spin reminders on days 27, 41, 55 and so on, each 27 plus a multiple of 14,
                    // and only if spins are present.
                    if (lapsedDays >= 27 && ((lapsedDays - 27) % 14 == 0)) {
                        notifName = "spin";
                        if (!game.checkIfSpinsPresent()) {
                            trackLocalNotifTracking("local", "not_sent", day, "spin", "" + type, "", "", "0", "");
                            Log.i("WordTrek", "NO-NOTIF:" + ERRORS.L_NO_SPIN);
                            return false;
                        } else {
                            content = context.getResources().getString(R.string.daily_spinner_content);
                            mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.spinner);
                            flags.setShowScreen(23);
                            fid = NOTIF_SPINNER;
                        }
                    } else if ((lapsedDays - 34 > 0) && ((lapsedDays - 34) % 14 == 0)) {
                        //show an expose one
                        title = context.getResources().getString(R.string.lapsed_wotd_content_2);
                        content = title;
                        mLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_token);
                        buttonText = context.getResources().getString(R.string.notif_play_now);
                        fid = NOTIF_PUZZLE_PREVIEW;
                        flags.setShowScreen(4);
                        flags.setFreeExposeOne(true);
                        notifName = "hint";

                    } else {
                        trackLocalNotifTracking("local", "not_sent", day, "no_match", "" + type, "", "", "0", "");
                        Log.i("WordTrek", "NO-NOTIF:" + ERRORS.L_NO_MATCH);
                        return false;
                    }
                    break;


            }
        }
        // The chosen day label and notifName go into the launch extras, so the opened activity can
        // tell which reminder was tapped.
        Log.i("WordTrek", "Track day:" + day);
        bundle.putString("day", day);
        bundle.putString("notifName", notifName);
        bundle.putString("alarmNo", type + "");
        bundle.putString("textOrImage", textOrImage);
        broadcastIntent.putExtras(bundle);
        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The current timestamp, cast to int, serves as the PendingIntent request code. Different
        // codes keep separate PendingIntents, so FLAG_UPDATE_CURRENT does not rewrite the extras
        // of an earlier notification.
        long ts = Util.getCurrentTimestamp();
        int iTs = (int) ts;
        PendingIntent pIntent = PendingIntent.getActivity(context, iTs, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.i("WordTrek", "DEBUG:" + fid);
        // Turns fid into a builder. Each builder falls back to commonNotif on its own when its
        // images are missing, and fids with no case here, such as NOTIF_INVITE_FRIENDS_TEXT, go
        // straight to commonNotif.
        switch (fid) {
            case NOTIF_SPINNER:
                notification = getSpinnerNotif(pIntent, app_name, content, mLargeIcon);
                break;
            case NOTIF_DAILY_BONUS:
                notification = getDailyBonusNotif(pIntent, app_name, content, title, mLargeIcon, buttonText);
                Log.i("WordTrek", "DEBUG:" + fid);
                break;
            case NOTIF_INVITE_FRIENDS:
                notification = getInviteFriendsNotif(pIntent, app_name, content, title, mLargeIcon, buttonText, friendBitmaps);
                break;
            case NOTIF_PESKY_PUZZLE:
                notification = getPeskyPuzzleNotif(pIntent, app_name, content, title, mLargeIcon, buttonText);
                break;
            case NOTIF_PUZZLE_PREVIEW:
                notification = getPuzzlePreviewNotif(pIntent, app_name, content, title, mLargeIcon, buttonText);
                break;
            case NOTIF_BRAIN_WORKOUT:
                notification = getBrainWorkoutNotif(pIntent, app_name, content, title, mLargeIcon, buttonText);
                break;
            default:
                notification = commonNotif(pIntent, app_name, content, mLargeIcon);
                break;
        }

        // The fixed id 123 replaces any notification this app last posted with that id, so daily,
        // social and word reminders replace one another.
        notificationmanager.notify(123, notification);
        Log.i("WordTrek", "NOTIF-TYPE:" + fid);
        // The sent record uses the same day and notifName as the launch extras, so the send and a
        // later tap can be matched.
        trackLocalNotifTracking("local", "sent", day, notifName, "" + type, textOrImage, "", "0", "");
        return true;
    }

    /**
     * The simple text notification that every other builder falls back to. It shows the app name
     * as the title and msg as the text, and is cancelled when tapped.
     */
    private Notification commonNotif(PendingIntent intent,String app, String msg,
            Bitmap largeIcon) {
        Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);

        String sound = Experiment.getChosenVariant("notif_sound");

        Log.d("WordTrek", "notif sound " + R.raw.notification);
            Notification notification;
            NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,Constants.NOTIFICATION_CHANNEL)
                .setContentTitle(app)
                .setContentText(msg)
                .setContentIntent(intent)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.mipmap.ic_notif_small)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // The custom sound is attached only for variant var1 of notif_sound. Otherwise the channel
        // or system default applies.
        if("var1".equals(sound)){
            builder.setSound(notificationSound);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }
        notification = builder.build();
        return notification;
    }

    /**
     * Builds a custom-layout notification with the platform builder. contentView becomes the
     * collapsed layout and bigView the expanded one. Here msg is the content title, and app is
     * used only in the fallback.
     */
    @TargetApi(16)
    private Notification imageNotif(PendingIntent intent, String app, String msg,
                                    Bitmap largeIcon, RemoteViews bigView,RemoteViews contentView) {
        Notification notification;
        Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);

        Log.d("WordTrek", "notif sound " + R.raw.notification);

        String sound = Experiment.getChosenVariant("notif_sound");

        // Custom expanded layouts need Jelly Bean, so older devices get commonNotif.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = commonNotif(intent,app,msg,largeIcon);
        } else {
            Notification.Builder builder;
                builder = new Notification.Builder(context)
                .setContentTitle(msg)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.mipmap.ic_notif_small);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
            }

            // A null contentView leaves the platform's standard collapsed layout in place.
            if (contentView != null){
                builder.setContent(contentView);
            }

            if("var1".equals(sound)){
                builder.setSound(notificationSound);
            }
            notification = builder.build();
            // bigContentView is set after build() and only when given. A null bigView leaves the
            // notification with no expanded layout.
            if (bigView != null) {
                notification.bigContentView = bigView;
            }
        }
        return notification;
    }


    /**
     * Word-reveal reminder built from two bundled drawables. The expanded view is used only when
     * the large drawable decodes.
     */
    private Notification getWordRevealNotifImage(PendingIntent intent, String app,
                                                 String msg, Bitmap largeIcon) {
        Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.level_char);
        Bitmap smallIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.level_char_old);

        // Only when both drawables fail to decode does this become a text notification. If just
        // one decodes, the custom layout is used with whatever is available.
        if (background == null && smallIconBitmap == null) {
            return commonNotif(intent,app,msg,largeIcon);
        }

        String shortContent = msg;
        RemoteViews expandedView = null;
        if (background != null) {
            expandedView = new RemoteViews(context.getPackageName(), R.layout.wtimage);
            expandedView.setImageViewBitmap(R.id.imageicon, background);
        }
        // The short view is always built, even when smallIconBitmap is null.
        RemoteViews shortView = new RemoteViews(context.getPackageName(), R.layout.wtimageshort);
        shortView.setImageViewBitmap(R.id.imageicon, smallIconBitmap);
        return imageNotif(intent,app,shortContent,largeIcon,expandedView,shortView);
    }


    /**
     * Puzzle-style word-reveal reminder. It prefers puzzle_preview.jpg in the image directory and
     * falls back to puzzle_preview_old.jpg.
     */
    private Notification getWordRevealNotifPuzzle(PendingIntent intent, String app,
                                                  String msg, String title, Bitmap largeIcon, String buttonText) {
        // find proper paths for the image whether it is in normal xword or nightmare
        String path = Util.getImageDirPath();
        Bitmap bitmap = BitmapFactory.decodeFile(path + "puzzle_preview" + ".jpg");
        if (bitmap == null)
            bitmap = BitmapFactory.decodeFile(path + "puzzle_preview_old" + ".jpg");
        // get level and depending on nightmare switch to foreground and background
        RemoteViews expandedView;
        RemoteViews shortView;
        Bitmap phoneBitmap;
        // Levels above 56 use the night layouts and night background. A null game uses the day
        // layouts.
        if (game != null && game.getLevel() > 56) {
            expandedView = new RemoteViews(context.getPackageName(), R.layout.wtdefnight);
            phoneBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.puz_preview_bg_nightmare);
            shortView = new RemoteViews(context.getPackageName(), R.layout.wtdefshortnight);
        } else {
            expandedView = new RemoteViews(context.getPackageName(), R.layout.wtdefforeground);
            shortView = new RemoteViews(context.getPackageName(), R.layout.wtdefshort);
            phoneBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.puz_preview_bg);
        }

        // Without a preview picture the expanded layout is still passed to imageNotif, but its
        // text, button and images are left as the layout defines them.
        if (bitmap != null) {
            expandedView.setTextViewText(R.id.bigtitle, title);
            expandedView.setTextViewText(R.id.wtopen, buttonText);
            expandedView.setOnClickPendingIntent(R.id.wtopen, intent);
            expandedView.setImageViewBitmap(R.id.babyforeground, bitmap);
            expandedView.setImageViewBitmap(R.id.shorttitle, phoneBitmap);
        }

        shortView.setTextViewText(R.id.shortview, msg);
        shortView.setTextViewText(R.id.wtopen, buttonText);
        shortView.setOnClickPendingIntent(R.id.wtopen, intent);
        shortView.setImageViewBitmap(R.id.shorttitle, phoneBitmap);
        // phoneBitmap, not the largeIcon argument, is passed as the notification's large icon.
        return imageNotif(intent,app,msg,phoneBitmap,expandedView,shortView);
    }


    /**
     * Same flow as getWordRevealNotifPuzzle, except that the day-mode phone bitmap is small_token
     * rather than the preview background.
     */
    private Notification getPuzzlePreviewNotif(PendingIntent intent, String app,
                                               String msg, String title, Bitmap largeIcon, String buttonText) {
        // find proper paths for the image whether it is in normal xword or nightmare
        String path = Util.getImageDirPath();
        Bitmap bitmap = BitmapFactory.decodeFile(path + "puzzle_preview" + ".jpg");
        if (bitmap == null)
            bitmap = BitmapFactory.decodeFile(path + "puzzle_preview_old" + ".jpg");
        // get level and depending on nightmare switch to foreground and background
        RemoteViews expandedView;
        RemoteViews shortView;
        Bitmap phoneBitmap;
        if (game != null && game.getLevel() > 56) {
            expandedView = new RemoteViews(context.getPackageName(), R.layout.wtdefnight);
            phoneBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.puz_preview_bg_nightmare);
            shortView = new RemoteViews(context.getPackageName(), R.layout.wtdefshortnight);
        } else {
            expandedView = new RemoteViews(context.getPackageName(), R.layout.wtdefforeground);
            shortView = new RemoteViews(context.getPackageName(), R.layout.wtdefshort);
            phoneBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_token);
        }

        if (bitmap != null) {
            expandedView.setTextViewText(R.id.bigtitle, title);
            expandedView.setTextViewText(R.id.wtopen, buttonText);
            expandedView.setOnClickPendingIntent(R.id.wtopen, intent);
            expandedView.setImageViewBitmap(R.id.babyforeground, bitmap);
            expandedView.setImageViewBitmap(R.id.shorttitle, phoneBitmap);
        }

        shortView.setTextViewText(R.id.shortview, msg);
        shortView.setTextViewText(R.id.wtopen, buttonText);
        shortView.setOnClickPendingIntent(R.id.wtopen, intent);
        shortView.setImageViewBitmap(R.id.shorttitle, phoneBitmap);
        return imageNotif(intent,app,msg,phoneBitmap,expandedView,shortView);
    }


    /**
     * Builds the themed-quest grid notification. Each letter goes into a cell of a square layout
     * chosen from the letter count, and the expanded grid is shown below a fixed short layout.
     */
    private Notification getTQNotifPuzzle(PendingIntent intent, String app, String msg,
                                          String title, Bitmap largeIcon, String buttonText, String[] tqLetters) {

        // get the dimensions of the puzzle
        int puzzleLength = tqLetters.length;
        // The width is the truncated square root of the count. For example, 16 letters give 4
        // (wtdef44), 25 give 5 and 36 give 6, while other widths keep wtdefault.
        int puzzleWidth = (int)Math.sqrt(puzzleLength) ;
        Log.d("WordTrek", "The width is " + puzzleWidth + " " + puzzleLength );
        int tqLayout = R.layout.wtdefault;
        switch (puzzleWidth ){
            case 4 : tqLayout = R.layout.wtdef44;
                break;
            case 5 : tqLayout = R.layout.wtdef55;
                break;
            case 6 : tqLayout = R.layout.wtdef66;
                break;
        }
        RemoteViews expandedView;
        expandedView = new RemoteViews(context.getPackageName(), tqLayout);
        RemoteViews shortView = new RemoteViews(context.getPackageName(), R.layout.wttqshort);
        Notification notification;
        // get level characters and place them respectively according to position
        int index = 0;
        // Cell ids are looked up by name, such as tqx4_1 to tqx4_16 for a 4 by 4 grid. Position
        // counts from 1, and letters are shown upper-cased in black.
        for ( index = 0; index < tqLetters.length; index++){
            int pos = index + 1;
            String viewId = "tqx" + puzzleWidth + "_" + pos;
            // getIdentifier returns 0 when no view with that name exists in the package.
            int id = context.getResources().getIdentifier(viewId, "id", context.getPackageName());

            expandedView.setTextColor(id, Color.BLACK);
            expandedView.setTextViewText(id, tqLetters[index].toUpperCase());
        }

        Notification.Builder builder;
        Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);
        String sound = Experiment.getChosenVariant("notif_sound");

        // Below Jelly Bean the grid cannot be shown, so only a text notification is built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = commonNotif(intent,app,msg,largeIcon);
        } else {
            builder = new Notification.Builder(context)
                    .setContentTitle(msg)
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.mipmap.ic_notif_small);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(Constants.NOTIFICATION_CHANNEL);
            }

            // The short layout is always the collapsed view. The grid is attached as the expanded
            // view after build().
            builder.setContent(shortView);
            if("var1".equals(sound)){
                builder.setSound(notificationSound);
            }
            notification = builder.build();
            notification.bigContentView = expandedView;
        }
        return notification;
    }


    /**
     * Spinner reminder using downloaded large and small images from the image directory. It falls
     * back to text only when neither file decodes.
     */
    private Notification getSpinnerNotif(PendingIntent intent, String app, String msg,
            Bitmap largeIcon) {
        String path = Util.getImageDirPath();
        String imgFilePath = path + "notif_spinner_large.jpg";
        String imgSmallPath = path + "notif_spinner_small.jpg";

        Bitmap largeBitmap = BitmapFactory.decodeFile(imgFilePath);
        Bitmap smallBitmap = BitmapFactory.decodeFile(imgSmallPath);

        if (largeBitmap == null && smallBitmap == null) {
            return commonNotif(intent,app,msg,largeIcon);
        }

        String shortContent = msg;
        RemoteViews expandedView = null;

        if (largeBitmap != null) {
            expandedView = new RemoteViews(context.getPackageName(), R.layout.wtimage);
            expandedView.setImageViewBitmap(R.id.imageicon,largeBitmap);
        }
        RemoteViews shortView = new RemoteViews(context.getPackageName(), R.layout.wtimageshort);
        shortView.setImageViewBitmap(R.id.imageicon,smallBitmap);
        return imageNotif(intent,app,shortContent,largeIcon,expandedView,shortView);
    }

    /**
     * Character-picture reminder. It prefers level_char.png and then level_char_old.png, and uses
     * the brain layout for the expanded view only when a picture exists.
     */
    private Notification getPeskyPuzzleNotif(PendingIntent intent, String app, String msg,
            String title, Bitmap largeIcon, String buttonText) {
        String path = Util.getImageDirPath();
        Bitmap bitmap = BitmapFactory.decodeFile(path + "level_char" + ".png");
        if( bitmap == null)
            bitmap = BitmapFactory.decodeFile(path + "level_char_old" + ".png");

        RemoteViews expandedView = null;
        if ( bitmap != null) {
            expandedView = new RemoteViews(context.getPackageName(), R.layout.wtbrain);
            expandedView.setTextViewText(R.id.bigviewtitle, title);
            expandedView.setOnClickPendingIntent(R.id.wtopen, intent);
            expandedView.setImageViewBitmap(R.id.phonebackground, bitmap);
            expandedView.setImageViewBitmap(R.id.shorttitle, largeIcon);
        }
        RemoteViews shortView = new RemoteViews(context.getPackageName(), R.layout.wtdefshort);
        shortView.setTextViewText(R.id.shortview, msg);
        shortView.setTextViewText(R.id.wtopen, buttonText);
        shortView.setOnClickPendingIntent(R.id.wtopen, intent);

        // The short view shows the character picture when there is one, and the passed largeIcon
        // otherwise.
        if (bitmap == null) {
            shortView.setImageViewBitmap(R.id.shorttitle, largeIcon);
        }
        else {
            shortView.setImageViewBitmap(R.id.shorttitle, bitmap);
        }
        return imageNotif(intent,app,msg,largeIcon,expandedView,shortView);
    }

    /**
     * Daily bonus reminder. The expanded view exists only if daily_bonus.jpg decodes from the
     * image directory, and the short view always uses the passed icon.
     */
    private Notification getDailyBonusNotif(PendingIntent intent, String app, String msg,
            String title, Bitmap largeIcon, String buttonText) {

        String path = Util.getImageDirPath();
        Bitmap bitmap = BitmapFactory.decodeFile(path + "daily_bonus" + ".jpg");

        RemoteViews expandedView = null;
        if ( bitmap != null) {
            expandedView = new RemoteViews(context.getPackageName(), R.layout.wtnoti);
            expandedView.setTextViewText(R.id.notititle, title);
            expandedView.setTextViewText(R.id.notibutton, buttonText);
            expandedView.setOnClickPendingIntent(R.id.notibutton, intent);
            expandedView.setImageViewBitmap(R.id.imagebackground, bitmap);
        }
        RemoteViews shortView = new RemoteViews(context.getPackageName(), R.layout.wtdefshort);
        shortView.setTextViewText(R.id.shortview, msg);
        shortView.setTextViewText(R.id.wtopen, buttonText);
        shortView.setOnClickPendingIntent(R.id.wtopen, intent);
        shortView.setImageViewBitmap(R.id.shorttitle, largeIcon);
        return imageNotif(intent,app,msg,largeIcon,expandedView,shortView);
    }

    /**
     * Brain-workout reminder with the same layout scheme as the character picture reminder, using
     * brain_workout.png as its picture.
     */
    private Notification getBrainWorkoutNotif(PendingIntent intent, String app, String msg,
            String title, Bitmap largeIcon, String buttonText) {

        String path = Util.getImageDirPath();
        Bitmap bitmap = BitmapFactory.decodeFile(path + "brain_workout" + ".png");


        RemoteViews expandedView = null;

        if ( bitmap != null) {
            expandedView = new RemoteViews(context.getPackageName(), R.layout.wtbrain);
            expandedView.setTextViewText(R.id.bigviewtitle, title);
            expandedView.setOnClickPendingIntent(R.id.wtopen, intent);
            expandedView.setImageViewBitmap(R.id.phonebackground, bitmap);
            expandedView.setImageViewBitmap(R.id.shorttitle, largeIcon);
        }
        RemoteViews shortView = new RemoteViews(context.getPackageName(), R.layout.wtdefshort);
        shortView.setTextViewText(R.id.shortview, msg);
        shortView.setTextViewText(R.id.wtopen, buttonText);
        shortView.setOnClickPendingIntent(R.id.wtopen, intent);
        if (bitmap == null) {
            shortView.setImageViewBitmap(R.id.shorttitle, largeIcon);
        } else {
            shortView.setImageViewBitmap(R.id.shorttitle, bitmap);
        }
        return imageNotif(intent,app,msg,largeIcon,expandedView,shortView);

    }

    /**
     * Both layouts are fixed and only wired to the launch intent. msg becomes the content title
     * inside imageNotif.
     */
    private Notification getNewContentNotif(PendingIntent intent, String app,
            String msg, Bitmap largeIcon) {
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.wtnewcontent);
        expandedView.setOnClickPendingIntent(R.id.wtopen, intent);
        RemoteViews shortView = new RemoteViews(context.getPackageName(), R.layout.wtnewcontentshort);
        shortView.setOnClickPendingIntent(R.id.wtopen, intent);
        return imageNotif(intent,app,msg,largeIcon,expandedView,shortView);
    }

    private Notification getInviteFriendsNotif(PendingIntent intent, String app, String msg,
            String title, Bitmap largeIcon, String buttonText, Bitmap[] friendBitmaps)
    {
        // The expanded layout has exactly four friend slots. Any other array length falls back to
        // text.
        if (friendBitmaps.length != 4) {
            Log.i("WordTrek", "Invalid friend image info");
            return commonNotif(intent,app,msg,largeIcon);
        }
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.wtinvitefriends);
        expandedView.setTextViewText(R.id.invitetitle, title);
        expandedView.setTextViewText(R.id.invitebutton, buttonText);
        expandedView.setOnClickPendingIntent(R.id.invitebutton, intent);
        expandedView.setImageViewBitmap(R.id.friendpic1, friendBitmaps[0]);
        expandedView.setImageViewBitmap(R.id.friendpic2, friendBitmaps[1]);
        expandedView.setImageViewBitmap(R.id.friendpic3, friendBitmaps[2]);
        expandedView.setImageViewBitmap(R.id.friendpic4, friendBitmaps[3]);

        RemoteViews shortView = new RemoteViews(context.getPackageName(), R.layout.wtdefshort);
        shortView.setTextViewText(R.id.shortview, msg);
        shortView.setTextViewText(R.id.wtopen, buttonText);
        shortView.setOnClickPendingIntent(R.id.wtopen, intent);
        shortView.setImageViewBitmap(R.id.shorttitle, largeIcon);

        return imageNotif(intent,app,msg,largeIcon,expandedView,shortView);
    }

    /**
     * Social request layout showing the friend's picture and the message. When coinSpin is
     * "spins", the item image is replaced with the spins icon.
     */
    private Notification getSocialNotif(PendingIntent intent, String app, String msg,
            Bitmap largeIcon, Bitmap friendIcon, String coinSpin) {
        // fall back to a text notification when there is no friend picture
        if (friendIcon == null) {
            // The bundle in showSocialRequestNotif was already labelled from the same null check,
            // so this static label only affects later readers of textOrImage.
            textOrImage = "text";
            return commonNotif(intent,app,msg,largeIcon);
        }
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.wtsocial);
        expandedView.setImageViewBitmap(R.id.socialpic, friendIcon);
        expandedView.setOnClickPendingIntent(R.id.wtopen, intent);
        expandedView.setTextViewText(R.id.socialtext, msg);
        if ("spins".equals(coinSpin)) {
            expandedView.setImageViewBitmap(R.id.socialitem, BitmapFactory.decodeResource(context.getResources(), R.drawable.spins_icon));
        }
        RemoteViews shortView = new RemoteViews(context.getPackageName(), R.layout.wtsocialshort);
        shortView.setOnClickPendingIntent(R.id.wtopen, intent);
        shortView.setTextViewText(R.id.socialtext, msg);
        shortView.setImageViewBitmap(R.id.socialpic, friendIcon);
        if ("spins".equals(coinSpin)) {
            shortView.setImageViewBitmap(R.id.socialitem, BitmapFactory.decodeResource(context.getResources(), R.drawable.spins_icon));
        }
        return imageNotif(intent,app,msg,largeIcon,expandedView,shortView);
    }


    /*************************** NOTIFICATION MANAGER ************************/
    public void showNewDataNotif() {
        // Posts the one-time new-content notice used when the user reaches level 99. It uses the
        // same fixed id 123 and a timestamp request code as the daily reminders.
        Log.i("WordTrek", "Sending new notif");
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_content_icon);

        PendingIntent intent;
        Notification notification;
        NotificationManager notificationmanager;
        Intent broadcastIntent;
        String app_name = context.getResources().getString(R.string.app_name);
        String content = context.getResources().getString(R.string.profile_notif_heading);
        broadcastIntent = new Intent(context, AppActivity.class);
        Bundle bundle  = new Bundle();
        bundle.putString("from", "local");
        bundle.putString("launchType", "launchLocalNotif");
        broadcastIntent.putExtras(bundle);
        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        long ts = Util.getCurrentTimestamp();
        int iTs = (int) ts;
        // FLAG_UPDATE_CURRENT refreshes the extras of a PendingIntent with the same request code.
        // The timestamp makes a repeat within the same timestamp reuse it.
        intent = PendingIntent.getActivity(context, iTs, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        notification = getNewContentNotif(intent,app_name,content,largeIcon);
        notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = "WordTrek";
        // Create a notification and set the notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel;
            mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, name, importance);
            notificationmanager.createNotificationChannel(mChannel);
        }
        notificationmanager.notify(123, notification);
    }

    /**
     * Marks the app live, so exitApp neither schedules the timer nor exits when it fires.
     */
    public static void init() {
        appLive = true;
    }

    /**
     * Reports whether two request lists differ as multisets of sender names. For example, old [A,
     * B] and new [B, A] give false, while old [A, A] and new [A, B] give true.
     */
    public static boolean isReqChanged(JSONArray oldReq, JSONArray newReq) {
        // Different lengths always count as changed, so counting is needed only for equal lengths.
        if(oldReq.length() != newReq.length())
            return true;
        Map<String, Integer> oldNames = new HashMap<>();
        Map<String, Integer> newNames = new HashMap<>();
        for(int i = 0 ; i < oldReq.length(); i++){
            String name = "";
            try {
                name = oldReq.getJSONObject(i).getJSONObject("from").getString("name");
            }
            catch (Exception e){
                Log.d("WordTrek", "error getting the name of the sender of the request");
            }
            // Counts repeats per name. All entries whose name cannot be read share one default key
            // and are counted together.
            if(oldNames.get(name) != null ){
                int count = oldNames.get(name);
                oldNames.remove(name);
                oldNames.put(name, count + 1);
            }
            else
                oldNames.put(name, 1);
        }
        for(int i = 0 ; i < newReq.length(); i++){
            String name = "";
            try {
                name = newReq.getJSONObject(i).getJSONObject("from").getString("name");
            }
            catch (Exception e){
                Log.d("WordTrek", "error getting the name of the sender of the request");
            }
            if(newNames.get(name) != null ){
                int count = newNames.get(name);
                newNames.remove(name);
                newNames.put(name, count + 1);
            }
            else
                newNames.put(name, 1);
        }
        // Map equality compares name counts regardless of order.
        boolean sameNames = oldNames.equals(newNames);
        Log.d("WordTrek", String.valueOf(sameNames));
        return !sameNames;
    }

    /**
     * Changing appLive also affects a timer already scheduled by exitApp, because the task reads
     * it again when it fires.
     */
    public static void setAppLive(boolean appLive) {
        AlarmReceiver.appLive = appLive;
    }

    public static void setAppPaused(boolean appPaused) {
        AlarmReceiver.appPaused = appPaused;
    }


    /**
     * When the app is not live, schedules one check eight minutes later. If appLive is still false
     * then, the process exits. If the app became live in between, nothing happens.
     */
    private void exitApp() {
        Log.i("WordTrek", "exit application :: appLive: " + appLive);

        if (appLive == false) {
            // A new Timer per call, whose task cancels it after running once so its thread can
            // end.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {
                        if (appLive == false) {
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The timer's thread ends once its one task has run.
                    timer.cancel();
                }
            }, NOTIFRESTART_INTERVAL);
        }

    }

    /**
     * Runs the daily reminder for alarm types 1 and 2, and stamps and saves lastDailyNotif only
     * when one was posted. This also persists any flags that handleDailyNotif changed.
     */
    public void triggerNotifs(int type) {
        Log.i("WordTrek", "Trigger Handling daily notif:" + type);
        Experiment.getChosenVariant("social_notif");
        // Stored before handling so that the social paths, which read alarmNo, see the current
        // alarm.
        AlarmReceiver.alarmNo = type;
        boolean flag = false;
        switch (type){
            case 1:
                Log.d("WordTrek", "alarm_daily_notif case");
                flag = handleDailyNotif(type);
                break;
            case 2:
                Log.d("WordTrek", "alarm_daily_notif case");
                flag = handleDailyNotif(type);
                break;
            default:
                break;
        }
        long ts = Util.getCurrentTimestamp();
        if (flag) {
            flags.setLastDailyNotif(ts);
            flags.save("alarm");
        }

    }


    /**
     * Posts a social request notification. A true pseudo yields the generic text with a random
     * count, while a false pseudo names the sender. The launch extras record source, day label,
     * alarm, text-or-image and coin-or-spin for the opened activity.
     */
    public void showSocialRequestNotif(String name, Bitmap friendIcon, int totalReq, boolean pseudo, String coinSpin) {
        Log.i("WordTrek", "Sending social request");
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.social_icon);
        String msg;
        PendingIntent intent;
        Notification notification;
        NotificationManager notificationmanager;
        Intent broadcastIntent;
        String app_name = context.getResources().getString(R.string.app_name);
        broadcastIntent = new Intent(context, AppActivity.class);
        Bundle bundle  = new Bundle();
        bundle.putString("from", "social");
        String prefix = "";
        // Day label "pseudo_social" or "social", matching noti_type in socialNotifRequest.
        if( pseudo)
            prefix = "pseudo_";
        bundle.putString("day", prefix + "social");
        bundle.putString("notifName","request");
        bundle.putString("alarmNo", String.valueOf( AlarmReceiver.alarmNo ));
        // The label follows the icon check that getSocialNotif makes, so the extras say text
        // exactly when the text fallback will be shown.
        if( friendIcon == null)
            bundle.putString("textOrImage","text");
        else
            bundle.putString("textOrImage","image");
        bundle.putString("coinSpin", coinSpin);
        broadcastIntent.putExtras(bundle);

        // The launch type is set only as "mfs" here, unlike the local reminders, which put
        // "launchLocalNotif" in the bundle.
        broadcastIntent.addCategory("launchType");
        broadcastIntent.putExtra("launchType", "mfs");

        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        long ts = Util.getCurrentTimestamp();
        int iTs = (int) ts;
        intent = PendingIntent.getActivity(context, iTs, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        Random random = new Random();
        // nextInt(2) gives 0 or 1, so the pseudo count shown is 2 or 3.
        int randomNumber = 2 + random.nextInt(2);
        int notifType;
        if ( pseudo) {
            msg = context.getResources().getString(R.string.social_notif_content_pseudo);
            msg = msg.replace("%NUM%", String.valueOf(randomNumber));
            msg = msg.replace("%ITEMS%", coinSpin);
            notifType = NOTIF_SOCIAL_PSEUDO;
        }else {
            // A totalReq of 1 or more uses the multiple-sender text. 1 gives "1 other has", 2
            // gives "2 others have", and 0 or less uses the single-sender text.
            if (totalReq >= 1) {
                msg = context.getResources().getString(R.string.social_notif_content_multiple);
                msg = msg.replace("%NAME%", name);
                msg = msg.replace("%ITEMS%", coinSpin);
                if (totalReq > 1) {
                    msg = msg.replace("%COUNT%", totalReq + " others have");
                } else {
                    msg = msg.replace("%COUNT%", "1 other has");
                }
            } else {
                msg = context.getResources().getString(R.string.social_notif_content);
                msg = msg.replace("%NAME%", name);
                msg = msg.replace("%ITEMS%", coinSpin);
            }
            notifType = NOTIF_SOCIAL;
        }
        // Built before the channel is created. On Android O and later the channel only needs to
        // exist by the time notify is called.
        notification = getSocialNotif(intent, app_name, msg, largeIcon, friendIcon,coinSpin);
        notificationmanager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name1 = "WordTrek";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Create a notification and set the notification channel.
            NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, name1, importance);
            notificationmanager.createNotificationChannel(mChannel);

        }
        notificationmanager.notify(123, notification);
        Log.i("WordTrek", "NOTIF-TYPE:" + notifType);
    }




    /**
     * Word-reveal reminder. A type of 15 selects the puzzle layout and day d01, and any other
     * value selects the image layout and day d02.
     */
    public void showNotif(int type) {

        // The screen to open and the free word reveal are saved before the notification is built,
        // so they persist even if building later throws.
        flags.setShowScreen(4);
        flags.setFreeExposeWord(true);
        flags.save("alarm");
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_token);

        String msg;
        String title;
        String buttonText;
        PendingIntent intent;
        Notification notification;
        NotificationManager notificationmanager;
        Intent broadcastIntent;
        msg = context.getResources().getString(R.string.lapsed_wotd_content_close);
        title = msg;
        String app_name = context.getResources().getString(R.string.app_name);

        buttonText = context.getResources().getString(R.string.notif_play_now);
        broadcastIntent = new Intent(context, AppActivity.class);
        Bundle bundle  = new Bundle();
        bundle.putString("from","local");

        if(type == 15)
            bundle.putString("day","d01");
        else
            bundle.putString("day","d02");
        bundle.putString("notifName","word");
        // Here the alarmNo extra carries the completed-puzzle count rather than an alarm type.
        bundle.putString("alarmNo", String.valueOf(game.getPuzCompleted() ));
        bundle.putString("textOrImage","image");
        bundle.putString("coinSpin", "");
        bundle.putString("launchType", "launchLocalNotif");
        broadcastIntent.putExtras(bundle);
        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        long ts = Util.getCurrentTimestamp();
        int iTs = (int) ts;
        intent = PendingIntent.getActivity(context, iTs, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        // The tracking sent here records level and puzzle number in the coin-or-spin slot.
        if(type == 15) {
            notification = getWordRevealNotifPuzzle(intent, app_name, msg, title, largeIcon, buttonText);
            trackLocalNotifTracking("local", "sent", "d01", "word", "", "image", game.getLevel() + "," + game.getPuzzleNum(), "0", "");
        }
        else {
            notification = getWordRevealNotifImage(intent, app_name, msg, largeIcon);
            trackLocalNotifTracking("local", "sent", "d02", "word", "", "image", game.getLevel() + "," + game.getPuzzleNum(), "0", "");
        }
        notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "WordTrek";
            // Create a notification and set the notification channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel;
            mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, name, importance);
            notificationmanager.createNotificationChannel(mChannel);
        }

        notificationmanager.notify(123, notification);
        Log.i("WordTrek", "Sending local notif");
    }


    /**
     * Posts today's first unplayed themed puzzle as a letter grid, only for variant var1 of
     * tq_notif and only while the quest is active.
     */
    public void showThemedQuestNotif() {

        String tqNotif = Experiment.getChosenVariant("tq_notif");

        if (!"var1".equals(tqNotif)) {
            return;
        }


        // Game is loaded again here into a local variable, separate from the field set in
        // onReceive.
        Game.setContext(context);
        ThemedQuestInfo.setContext(context);
        boolean isPayer = false;
        int triggerVal = 0;
        boolean popupTriggered = false;
        boolean isTqActive = false;
        int lastLogin = 0;
        String replayDate = "";
        boolean resetOnce = false;
        Game game = null;
        try {
            game = Game.get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        if(game != null){
            isPayer = game.isPayer();
            triggerVal = game.getThemedPuzzleState();
            popupTriggered = game.getThemedQuestPopupTriggered();
            isTqActive = game.isTqActive();
            lastLogin = game.getLastLogin();
            resetOnce = game.hasResetOnce();
            replayDate = game.getLastTqReplayDate();
        }
        // A bit mask saved on an earlier day does not count, so every puzzle is treated as
        // unplayed until the user logs in today.
        if(lastLogin != Util.getDayOfYear()){
            triggerVal = 0;
        }
        String msg;
        String title;
        String buttonText;
        // find the first themed puzzle not yet played today
        int i = 0;
        // In Java the shift binds tighter than the bitwise AND, so the test reads bit i. For
        // example, triggerVal 0b0011 stops at i = 2, and 0b1111 runs to i = 4.
        for( i = 0; i < 4; i++){
            if( (1 << i & triggerVal) == 0){
                break;
            }
        }
        Log.d("WordTrek", "The is Payer is first" + isPayer + " " + triggerVal + " " + popupTriggered  + " " + isTqActive + " index to show " + i);
        // i reaches 4 only when all four bits are set, meaning every puzzle is already done today.
        if (i >= 4 || !isTqActive) {
            return;
        }
        ThemedQuestInfo tq = null ;
        try {
            tq = ThemedQuestInfo.get(i);
        }catch (Exception e){
            e.printStackTrace();
        }
        String puzzle = "" ;
        if (tq != null) {
            puzzle = tq.getPuzzleForUser(isPayer,replayDate,resetOnce);
        }
        // A missing quest entry or an empty puzzle string means there is no grid to show, so
        // nothing is posted.
        if(puzzle == null || puzzle.isEmpty() || puzzle.length() == 0)
            return;
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_token);
        Notification notification;
        NotificationManager notificationmanager;
        Intent broadcastIntent;
        msg = context.getResources().getString(R.string.lapsed_wotd_content_close);
        title = msg;
        // The puzzle is a comma-separated list of letters, one per grid cell in order.
        String[] tqLetters = puzzle.split(",");
        Log.d("WordTrek","The is Payer is sec" + isPayer + " " + triggerVal + " " + popupTriggered  + " " + tqLetters.toString() + " index to show " + i);
        buttonText = context.getResources().getString(R.string.notif_play_now);
        String app_name = context.getResources().getString(R.string.app_name);
        broadcastIntent = new Intent(context, AppActivity.class);
        Bundle bundle  = new Bundle();
        bundle.putString("from","local");
        bundle.putString("day","tq");
        bundle.putString("notifName","puzzle");
        bundle.putString("alarmNo", i + "");
        bundle.putString("textOrImage","image");
        bundle.putString("coinSpin", "");
        bundle.putString("launchType", "launchLocalNotif");
        // The themed_notif extra carries Util.getCurDayRepres(), tying the tap to the day it was
        // sent.
        bundle.putString("themed_notif", Util.getCurDayRepres());
        broadcastIntent.putExtras(bundle);
        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        long ts = Util.getCurrentTimestamp();
        int iTs = (int) ts;

        PendingIntent intent = PendingIntent.getActivity(context, iTs, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = getTQNotifPuzzle(intent, app_name, msg, title, largeIcon, buttonText, tqLetters);
        // Makes the notification cancel when tapped. The pre-Jelly Bean fallback from commonNotif
        // already sets this.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "WordTrek";
            // Create a notification and set the notification channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel;
            mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL, name, importance);
            notificationmanager.createNotificationChannel(mChannel);
        }

        // game cannot be null here, because a null game leaves isTqActive false and the method
        // returns early above.
        trackLocalNotifTracking("local", "sent", "tq", "puzzle", "" + i, "image", game.getLevel() + "," + game.getPuzzleNum(), "0", "");
        // A separate id, 1234, so the themed-quest notification does not replace the daily
        // reminders posted with id 123.
        notificationmanager.notify(1234, notification);

    }

    /**
     * Reason codes written into the NO-NOTIF log lines of handleDailyNotif. The C and L prefixes
     * match the active and lapsed day labels.
     */
    public enum ERRORS {WOTD_NOT_ELIG,SENDER_THREE_DAY,
    C_SENT_RECENTLY , C_WOTD_NOT_SUB, C_NO_SPIN, C_LAST_LOGIN_CUR,C_NO_MATCH,
    L_SENT_RECENTLY, L_WOTD_NOT_L1, L_NO_SPIN, L_NO_MATCH};

}
