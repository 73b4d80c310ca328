package in.mellavo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import in.mellavo.common.Analytics;
import in.mellavo.common.PSConstants;
import in.mellavo.common.PSUtil;
import in.mellavo.word_up.AlarmReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's helpers: calls into the game script, time, image downloads into the files folder,
 * the daily notification alarms and the friend error codes.
 */
public class Util {
    /**
     * Set by the game script through setInitJSComplete once its init is done; script callbacks are
     * only sent after that.
     */
    public static boolean initJSComplete = false;
    public static boolean isNotifClicked = false;
    public static boolean rewardedVideoNotif = false;
    /**
     * This stays 0 until setAppStartTime runs. It uses the same unit as getCurrentTimestamp.
     */
    public static long appStartTime = 0;
    private static Context context;
    private static AppActivity activity;

    public static void setContext(Context c) {
        context = c;
    }

    public static void setActivity(AppActivity a) {
        activity = a;
        // The activity replaces any application context given to setContext, and a later
        // setContext call replaces it again, so the last call wins.
        context = a;
    }

    /**
     * Called by the game script when its init is complete.
     */
    public static void setInitJSComplete(boolean complete) {
        initJSComplete = complete;
    }

    /**
     * Returns false, sending nothing, until the script's init is complete.
     */
    public static boolean sendJSCallBack(String command, String data) {
        if (!initJSComplete) {
            Log.i("WordTrek", "JS init not complete, dropping " + command);
            return false;
        }
        return sendJSCallbackBeforeJSInit(command, data);
    }

    /**
     * Evaluates command('data') in the script engine, on the engine's thread when the activity is
     * there.
     */
    public static boolean sendJSCallbackBeforeJSInit(String command, String data) {
        // Backslashes are escaped first. Doing it later would double the backslashes added for
        // quotes and line breaks. For example, it's followed by a line break becomes 'it\'s\n',
        // and null data sends ''.
        String escaped = (data == null ? "" : data).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        String script = command + "('" + escaped + "')";
        // Without an activity, the script runs on the calling thread. The true return only means
        // the call was sent or queued, not that the script succeeded.
        if (activity != null) {
            activity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
        } else {
            Cocos2dxJavascriptJavaBridge.evalString(script);
        }
        return true;
    }

    public static void showMessage(String message) {
        PSUtil.showMessage(message);
    }

    public static boolean isTablet() {
        return PSUtil.isTablet();
    }

    public static int getRandomIntInRange(int nMin, int nMax) {
        return PSUtil.getRandomIntInRange(nMin, nMax);
    }

    public static long getCurrentTimestamp() {
        return PSUtil.getCurrentTimestamp();
    }

    public static long getCurrentTimestampMs() {
        return PSUtil.getCurrentTimestampMs();
    }

    public static void setAppStartTime() {
        appStartTime = getCurrentTimestamp();
    }

    public static void setIsNotifClicked(boolean clicked) {
        isNotifClicked = clicked;
    }

    /**
     * Marks that a rewarded video was started, for the game script to read.
     */
    public static void setRewardedVideoNotif() {
        rewardedVideoNotif = true;
    }

    /**
     * True when a network is connected right now.
     */
    public static boolean isPingWorking() {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The files folder, with a trailing slash; downloaded images are kept there.
     */
    public static String getImageDirPath() {
        // This needs a context from setContext or setActivity first. Otherwise it throws
        // NullPointerException, as do all the file helpers that call it.
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * The names of the files in the image folder, comma-separated.
     */
    public static String getFileList() {
        String[] names = new File(getImageDirPath()).list();
        // list() returns null when the folder cannot be read. That case and an empty folder both
        // give "".
        return names == null ? "" : String.join(",", names);
    }

    public static void saveFileAs(String fileName, byte[] data) {
        // A file of the same name is overwritten. A write error is logged, not thrown.
        try (OutputStream out = new FileOutputStream(getImageDirPath() + fileName)) {
            out.write(data);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Keeps the current image under the new name; does nothing when there is no current image.
     */
    public static void renameImage(String from, String to) {
        File source = new File(getImageDirPath() + from);
        if (source.exists()) {
            File target = new File(getImageDirPath() + to);
            // The old target is removed first, so the rename does not depend on replacing an
            // existing file.
            target.delete();
            source.renameTo(target);
        }
    }

    /**
     * Fetches the image into the image folder on the caller's thread (the game script calls from
     * its own); the file appears whole, once the download has finished. Throws when the fetch
     * fails.
     */
    public static void downloadImage(String url, String fileName) throws IOException {
        String dir = getImageDirPath();
        // The download goes to fileName plus ".part", e.g. a.jpg.part, and is renamed only after
        // both streams are closed.
        File part = new File(dir + fileName + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200 counts as a failure, including 204 and 304.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Image download failed:" + connection.getResponseCode() + " " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                in.transferTo(out);
            }
            part.renameTo(new File(dir + fileName));
        } catch (IOException e) {
            // The partial file is removed before the exception is passed on to the caller.
            part.delete();
            throw e;
        }
    }

    /**
     * baseHash lists the files as "url,file.jpg;url,file.jpg;"; each is fetched into the image
     * folder, and a failed one does not stop the next.
     */
    public static void downloadFile(String url, String baseHash, String downloadType, String packageName, String payload) {
        for (String entry : baseHash.split(";")) {
            // The split is at the last comma, so the url may itself contain commas: "u,v,a.jpg"
            // fetches u,v into a.jpg. comma > 0 skips entries with no comma or an empty url.
            int comma = entry.lastIndexOf(',');
            if (comma > 0) {
                try {
                    downloadImage(entry.substring(0, comma), entry.substring(comma + 1));
                } catch (IOException e) {
                    Log.i("WordTrek", e.toString());
                }
            }
        }
    }

    /**
     * Today's key in themed_quest.json and lastTqReplayDate, e.g. 2026-12-12.
     */
    public static String getCurDayRepres() {
        // Locale.US keeps ASCII digits on any device locale. The day follows the device's default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(getCurrentTimestampMs()));
    }

    public static int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True for the -1..-4 codes of PSConstants.
     */
    public static boolean isErrorCode(int code) {
        // This needs the four codes to be contiguous, with NOT_FOUND the highest and
        // NO_INVITE_IMAGE the lowest.
        return code <= PSConstants.NOT_FOUND && code >= PSConstants.NO_INVITE_IMAGE;
    }

    public static String getFailReason(int code) {
        switch (code) {
            case PSConstants.NO_FB_CONNECT:
                return PSConstants.NO_FB_CONNECT_STR;
            case PSConstants.NO_INVITABLE_FRIENDS:
                return PSConstants.NO_INVITABLE_FRIENDS_STR;
            case PSConstants.NO_INVITE_IMAGE:
                return PSConstants.NO_INVITE_IMAGE_STR;
            default:
                // NOT_FOUND and any code outside the cases above get NOT_FOUND_STR.
                return PSConstants.NOT_FOUND_STR;
        }
    }

    public static String getFirstName(String name) {
        // Only single spaces separate the parts. For " X Y " the trim leaves "X Y" and the result
        // is "X". An empty name gives "".
        return name == null ? "" : name.trim().split(" ")[0];
    }

    /**
     * Two daily broadcasts to AlarmReceiver, info {"type":1} at 10:00 and {"type":2} at 19:00.
     */
    public static void setupDailyAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int[] hours = {10, 19};
        for (int type = 1; type <= 2; type++) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("info", "{\"type\":" + type + "}");
            // Request codes 1 and 2 keep the two alarms apart. With FLAG_UPDATE_CURRENT, running
            // this again replaces each alarm's extras instead of adding more alarms.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, hours[type - 1]);
            at.set(Calendar.MINUTE, 0);
            at.set(Calendar.SECOND, 0);
            // A time that has already passed today starts tomorrow. At 12:30, the 10:00 alarm
            // starts the next day and the 19:00 one today.
            if (at.getTimeInMillis() <= getCurrentTimestampMs())
                at.add(Calendar.DAY_OF_YEAR, 1);
            // The system may deliver repeating alarms late, so delivery exactly on the hour is not
            // guaranteed.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
}
