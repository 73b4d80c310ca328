/*
 * Follows tracking rows from recording to upload. Rows are written to wf_tracking.json, and
 * script-side rows are also kept in a recent list. A sync posts every stored row, with the device
 * parameters, to the local server and then empties the file. A burst of rows followed by an
 * immediate row is uploaded with no row posted twice, while the recent script list survives
 * uploads and keeps only the latest rows.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import example.studio.StudioHostServer;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tracking rows are kept, then posted with the common parameters. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @Test
    public void rowsAreKeptThenPostedWithTheCommonParametersAndDropped() throws Exception {
        StudioHostServer server = new StudioHostServer(Files.createTempDirectory("studio")).start();
        try {
            Host.store();
            Track.setContext(Host.app());
            // The model given here, Pixel, is expected back as device_model in the posted params.
            Analytics.setDeviceInfo("arm64", "1080", "1920", "Pixel", "dev1", "in", "true");
            // trackCounter and trackCounterNative both land in the stored file, but only the
            // trackCounter row enters the recent script list, which has length 1.
            Track.trackCounter("game", "level_end", "5", "", "", "", "", "1", "");
            Track.trackCounterNative("debug", "store_check", "", "", "", "", "", "1", "");
            assertTrue(GameSpecific.loadFromLocalStorage("wf_tracking.json").contains("\"p\":\"level_end\""));
            JSONArray lastJs = new JSONArray(Track.getLastNJsTracking());
            assertEquals(1, lastJs.length());
            assertEquals("level_end", lastJs.getJSONObject(0).getString("p"));

            Track.get().syncTracking();
            Host.waitFor(() -> server.trackingPosts.size() == 1);
            JSONObject body = new JSONObject(server.trackingPosts.get(0));
            assertEquals("Pixel", body.getJSONObject("params").getString("device_model"));
            // Both rows, the script one and the native one, go in one post.
            assertEquals(2, body.getJSONArray("rows").length());
            // The file reads as an empty JSON array once the upload has finished.
            Host.waitFor(() -> "[]".equals(GameSpecific.loadFromLocalStorage("wf_tracking.json")));
            assertEquals("script rows outlive the upload", lastJs.toString(), Track.getLastNJsTracking());

            // Rows are counted over every post after the first, rather than posts being counted,
            // so the upload may be split into any number of posts.
            for (int i = 0; i < 10; i++) {
                Track.trackCounter("game", "word", "" + i, "", "", "", "", "1", "");
            }
            Track.trackCounterImmediate("game", "hint", "", "", "", "", "", "1", "");
            Host.waitFor(() -> "[]".equals(GameSpecific.loadFromLocalStorage("wf_tracking.json")));
            int posted = 0;
            for (String post : server.trackingPosts.subList(1, server.trackingPosts.size())) {
                posted += new JSONObject(post).getJSONArray("rows").length();
            }
            assertEquals("back-to-back syncs post each row once", 11, posted);
            lastJs = new JSONArray(Track.getLastNJsTracking());
            // Twelve script rows have now been recorded (level_end, word 0 to 9 and hint), yet the
            // list holds ten, with hint last.
            assertEquals(10, lastJs.length());
            assertEquals("hint", lastJs.getJSONObject(9).getString("p"));
        } finally {
            server.stop();
        }
    }
}
