/*
 * Handles Firebase Cloud Messaging callbacks for the game. When a message arrives, it points the
 * game, tracking and user helpers at the service context, creates the notification channel on
 * Android 8.0 and later, loads local storage, and gets the tracking object, leaving it null on
 * failure. It then queues the big and small image URLs from the data payload and downloads the
 * first one on a background task. Next it lets the game handle the message, and finally it saves
 * and syncs tracking. A refreshed push token goes straight to the game.
 */
package in.mellavo.common;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class PSFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Queue of image URLs consumed from the head; onMessageReceived adds the big image URL first
     * and then the small one, adding null for any key missing from the payload.
     */
    public List<String> mURLs = new LinkedList<String>();


    public Bitmap firstImage = null, secImage = null;

    public String title = "";
    public String message = "";
    public String notifType = "";
    public String deepLink = "";
    public String packageId = "";
    public String questName = "";
    public String questId = "";
    public String schedule_name = "";
    public String redirect = "";
    private NotificationManager mManager;
    /**
     * Stays null when Track.get throws, so any later use must check for null.
     */
    public Track track = null;
    public int showScreenVal = -1;
    public String showScreenQuestId = "";
    public String coinValue = "";
    public String timeStamp = "";

    /**
     * An inner class, so each task keeps a reference to its service; it downloads one image per
     * execute call.
     */
    public class ProcessImagesForPushNotif extends AsyncTask<String, Void, Bitmap> {
        Context context;

        public ProcessImagesForPushNotif(Context base) {
            super();
            context = base;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bmp = null;
            Log.d("WordTrek", "Starting downloading of image for push notif 1");
            try {

                // Only the first URL is read. A malformed URL or a network error is printed and
                // yields a null bitmap, and so does a stream that BitmapFactory cannot decode.
                URL url = new URL(urls[0]);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                InputStream input = httpURLConnection.getInputStream();
                bmp = BitmapFactory.decodeStream(input);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bmp;

        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected void onPostExecute(Bitmap returnedBmp) {

            super.onPostExecute(returnedBmp);
        }

    }

    /**
     * Builds a RemoteViews for this app's package from the given layout and puts the bitmap into
     * the image view with id bitmapId.
     */
    public RemoteViews getTheRemoteView(Context adContext, int layoutId, int bitmapId, Bitmap theImage) {
        RemoteViews theView = new RemoteViews(adContext.getPackageName(),
                layoutId);
        theView.setImageViewBitmap(bitmapId, theImage);
        return theView;
    }

    public void loadNextImage() {
        // Removes the head entry before checking it, so a null entry is dropped without a
        // download. With only image_small present, the queue is [null, url], and this call
        // consumes the null and downloads nothing.
        if (mURLs.size() == 0) {
            return;
        }
        String nextImage = mURLs.get(0);
        mURLs.remove(0);
        if (nextImage != null) {

            // Download the next image
            new ProcessImagesForPushNotif(
                    getBaseContext()).execute(nextImage);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        Log.d("WordTrek", "PushNotif Message received");
        Context base = getBaseContext();

        GameSpecific.setContext(base);

        mManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, and creating a channel whose id already
        // exists does not add a second one, so repeating this on each message still leaves one
        // channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL,
                    GameSpecific.getPushNotifChannelName(), importance);
            mManager.createNotificationChannel(mChannel);
        }

        Log.d("WordTrek", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d("WordTrek", "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("WordTrek", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // The storage init result is only logged, and processing continues either way.
        Log.i("WordTrek", "Local storage init:" + GameSpecific.initLocalStorage(base));

        GameSpecific.setContext(base);
        Track.setContext(base);
        User.setContext(base);
        track = null;
        try {
            track = Track.get();
        } catch (Exception e) {
            track = null;
        }

        setTheRequestParameters(remoteMessage);

        String first_image_url = remoteMessage.getData().get(PSConstants.SMALL_IMAGE);

        String sec_image_url = remoteMessage.getData().get(PSConstants.BIG_IMAGE);

        // The big image goes in before the small one, so it is the one loadNextImage downloads
        // first.
        mURLs.add(sec_image_url);
        mURLs.add(first_image_url);
        loadNextImage();

        // Any exception from the game's handler is swallowed so that the tracking save and sync
        // below still run.
        try {
            GameSpecific.handleFirebasePropertyNotif(remoteMessage);
        } catch (Exception e) {

        }

        // Skipped if Track.get failed above, since track is then null.
        if (track != null) {
            track.save();
            track.syncTracking();
        }
    }

    /**
     * Called when a new Firebase token is issued; stores it for the game.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("WordTrek", "Refreshed token: " + token);
        GameSpecific.saveUpdatedFirebaseToken(token);

    }

    public void setTheRequestParameters(RemoteMessage threceivedNotification) {

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void triggerTextNotif(Context base) {
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void triggerPushNotification(Context base) {
    }


}
