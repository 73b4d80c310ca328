/*
 * Runs the Friends flows against a local studio host server that serves two picture files. It
 * covers the getRandomInvitable error codes before and after setup, the playing-list update that
 * chains the invitable fetch, and the saving and sampling of invitable friends. It also covers the
 * top-picture download and the PS friends saved from a sync reply, all read back from
 * wf_friends.json.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.AccessToken;

import example.studio.StudioHostServer;

import in.mellavo.common.Friends;
import in.mellavo.common.PSUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Friend lists from Facebook and the PS server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private static JSONObject saved() throws Exception {
        return new JSONObject(GameSpecific.loadFromLocalStorage("wf_friends.json"));
    }

    @Test
    public void friendListsAreSavedTheInvitableFetchChainsAndPicksUseTheErrorCodes() throws Exception {
        // The temp directory mirrors the misc_web_server/fb path in the picture URLs, but only f0
        // and f1 exist.
        Path root = Files.createTempDirectory("studio");
        Files.createDirectories(root.resolve("misc_web_server/fb"));
        Files.write(root.resolve("misc_web_server/fb/f0.jpg"), "f0".getBytes());
        Files.write(root.resolve("misc_web_server/fb/f1.jpg"), "f1".getBytes());
        StudioHostServer server = new StudioHostServer(root).start();
        try {
            Host.store();
            GameSpecific.setContext(Host.app());
            PSUtil.setContext(Host.app());
            // Friends.get has not run yet, so the result is -2; after it runs with an empty list,
            // the result is -3.
            assertEquals("no friends object", -2, Friends.getRandomInvitable(new Bitmap[1], new String[1], 1));
            Friends.setContext(Host.app());
            Friends.get();
            assertEquals("no invitable friends", -3, Friends.getRandomInvitable(new Bitmap[1], new String[1], 1));

            // A current token lets attemptUpdate reach the fetch, and one idle step completes it.
            AccessToken.setCurrentAccessToken(new AccessToken("token"));
            Friends.attemptUpdate();
            Host.idle(1);
            assertTrue("the playing list chains the invitable fetch", saved().getLong("lastUpdate") > 0);

            JSONArray invitable = new JSONArray();
            for (int i = 0; i < 12; i++) {
                invitable.put(new JSONObject().put("name", "Friend " + i).put("picture",
                        new JSONObject().put("data", new JSONObject().put("url", "https://assets.example/misc_web_server/fb/f" + i + ".jpg"))));
            }
            Friends.updateInvitableFriends(new JSONObject().put("data", invitable));
            assertEquals(12, saved().getJSONArray("invitableFriends").length());
            String[] names = new String[4];
            int index = Friends.getRandomInvitable(new Bitmap[4], names, 4);
            // With 12 friends and 4 slots, the test only bounds the returned index to 0 through 9
            // and requires all four names to be filled.
            assertTrue(index >= 0 && index < 10);
            for (String name : names) assertNotNull(name);

            Friends.downloadTopKInvitableFriends(2);
            // Pictures are saved in the image directory under the friend's name, so the top two
            // give Friend 0.jpg and Friend 1.jpg.
            Host.waitFor(() -> new File(Util.getImageDirPath() + "Friend 1.jpg").exists());
            assertTrue(new File(Util.getImageDirPath() + "Friend 0.jpg").exists());

            // psfriends arrives as a JSON string and is stored, parsed, as the psFriends array.
            Friends.respHandler("sync", new JSONObject().put("psfriends", "{\"Friends\":[{\"id\":\"p1\"}]}"), true);
            assertEquals("p1", saved().getJSONArray("psFriends").getJSONObject(0).getString("id"));
        } finally {
            server.stop();
        }
    }
}
