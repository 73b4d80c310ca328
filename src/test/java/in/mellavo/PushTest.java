/*
 * Feeds a user-property push straight into the messaging service and checks three effects. The
 * property is set on the analytics instance, a push row naming the property is posted to the local
 * host server, and the big image is requested from that server. The posted row and the image
 * request are waited for rather than asserted at once.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import example.studio.StudioHostServer;

import in.mellavo.common.PSFirebaseMessagingService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void userPropertyPushSetsAndTracksEachPropertyAndFetchesItsImages() throws Exception {
        // The file's path under the temp root matches the path in image_big, which the server is
        // later expected to have been asked for.
        Path root = Files.createTempDirectory("studio");
        Files.createDirectories(root.resolve("misc_web_server/push"));
        Files.write(root.resolve("misc_web_server/push/big.png"), "img".getBytes());
        StudioHostServer server = new StudioHostServer(root).start();
        try {
            Bundle data = new Bundle();
            data.putString("from", "12345");
            data.putString("notif_type", "notif_user_property");
            data.putString("user_properties", "{\"fav_mode\":\"daily\"}");
            // The URL names assets.example, yet the request is expected at the local server, so
            // the check depends on that host reaching it.
            data.putString("image_big", "https://assets.example/misc_web_server/push/big.png");
            Robolectric.setupService(PSFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

            // The property value from the user_properties JSON is expected on the analytics
            // instance under the same key.
            assertEquals("daily", FirebaseAnalytics.getInstance(Host.app()).userProperties.get("fav_mode"));
            Host.waitFor(() -> server.trackingPosts.stream().anyMatch(p -> p.contains("\"k\":\"push\",\"p\":\"notif_user_property\",\"c\":\"fav_mode\"")));
            Host.waitFor(() -> server.requestedPaths.contains("/misc_web_server/push/big.png"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running.
            server.stop();
        }
    }
}
