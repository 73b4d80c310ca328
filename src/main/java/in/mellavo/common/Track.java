package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracking rows (kingdom, phylum, class, order, family, genus, species, count, app), kept in local
 * storage under wf_tracking.json until the tracking server has accepted them. Each upload carries
 * the common parameters of MellaVoParams.
 */
public class Track {
    private static final String FILE = "wf_tracking.json";
    /**
     * Rows kept before they are uploaded without waiting for an explicit sync.
     */
    private static final int SYNC_BATCH = 10;
    /**
     * How many of the newest script rows getLastNJsTracking returns.
     */
    private static final int LAST_N_JS = 10;
    /**
     * A single thread runs every upload, so uploads never overlap and run in the order they were
     * queued.
     */
    private static final ExecutorService uploads = Executors.newSingleThreadExecutor();
    private static Track track = null;
    private static Context context = null;

    private final List<JSONObject> rows = new ArrayList<>();
    /**
     * The latest script rows, kept whether or not they have been uploaded.
     */
    private final List<JSONObject> lastJsRows = new ArrayList<>();

    private Track() {
    }

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Requires setContext first; loads the kept rows the first time.
     */
    public static Track get() throws Exception {
        if (context == null)
            throw new Exception("Track context must be initialized before asking for track object.");
        if (track == null) {
            track = new Track();
            track.load();
        }
        return track;
    }

    private synchronized void load() {
        try {
            // A missing or unparsable file lands in the catch. If a later entry is not an object,
            // the rows read before it are kept.
            JSONArray saved = new JSONArray(GameSpecific.loadFromLocalStorage(FILE));
            for (int i = 0; i < saved.length(); i++) {
                rows.add(saved.getJSONObject(i));
            }
        } catch (Exception e) {
            Log.i("WordTrek", "No data for tracking yet.");
        }
    }

    public synchronized boolean save() {
        // Synchronized on the same object as the row lists, so the list cannot change while it is
        // serialized. The file is rewritten with every kept row each time.
        return GameSpecific.saveToLocalStorage(FILE, new JSONArray(rows).toString());
    }

    /**
     * Posts the kept rows off the main thread and drops them once the server accepts them.
     */
    public void syncTracking() {
        // Returns at once. The upload and its outcome never reach the caller.
        uploads.execute(() -> {
            // Taken when the upload runs, so a sync queued behind another sends only what is left.
            List<JSONObject> batch;
            synchronized (this) {
                batch = new ArrayList<>(rows);
            }
            if (batch.isEmpty()) {
                return;
            }
            try {
                JSONObject body = new JSONObject();
                Map<String, String> params = MellaVoParams.getInstance().getPsCommonParameters().getParameters();
                synchronized (params) {
                    body.put("params", new JSONObject(params));
                }
                body.put("rows", new JSONArray(batch));
                HttpURLConnection connection = (HttpURLConnection) new URL(PSConstants.TRACKING_SERVER).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Any 2xx status counts as accepted. Other statuses and exceptions keep the rows
                // for a later sync.
                if (code / 100 == 2) {
                    synchronized (this) {
                        // JSONObject does not override equals, so this removes exactly the sent
                        // objects by identity. Rows added during the upload stay.
                        rows.removeAll(batch);
                    }
                    // Saved after the removal, so the file holds only the rows still waiting.
                    save();
                } else {
                    Log.i("WordTrek", "Tracking upload refused: " + code);
                }
            } catch (Exception e) {
                Log.i("WordTrek", "Tracking upload failed: " + e);
            }
        });
    }

    private static Track add(String source, String kingdom, String phylum, String className, String order, String family,
                             String genus, String species, String count, String app) {
        try {
            Track t = get();
            JSONObject row = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null field is left out of the
            // row entirely.
            row.put("k", kingdom).put("p", phylum).put("c", className).put("o", order).put("f", family)
                    .put("g", genus).put("s", species).put("co", count).put("app", app)
                    .put("ts", PSUtil.getCurrentTimestamp()).put("src", source);
            int kept;
            synchronized (t) {
                t.rows.add(row);
                kept = t.rows.size();
                // Only "js" rows are listed here. Native rows are uploaded but never show up in
                // getLastNJsTracking.
                if ("js".equals(source)) {
                    t.lastJsRows.add(row);
                    // Keeps the newest LAST_N_JS rows: the eleventh script row evicts the oldest.
                    if (t.lastJsRows.size() > LAST_N_JS) t.lastJsRows.remove(0);
                }
            }
            // Each row is stored at once, so it survives a restart before it is uploaded.
            t.save();
            // Once ten or more rows are kept, every add queues another sync. With uploads failing,
            // twelve waiting rows mean each new row triggers one.
            if (kept >= SYNC_BATCH) {
                t.syncTracking();
            }
            return t;
        } catch (Exception e) {
            // Reached when get() throws, for example before setContext. The row is kept nowhere
            // and callers get null.
            Log.i("WordTrek", "Tracking row dropped: " + kingdom + " " + e);
            return null;
        }
    }

    public static void trackCounter(String kingdom, String phylum, String className, String order, String family,
                                    String genus, String species, String count, String app) {
        add("js", kingdom, phylum, className, order, family, genus, species, count, app);
    }

    /**
     * A row from the Java side rather than the game script.
     */
    public static void trackCounterNative(String kingdom, String phylum, String className, String order, String family,
                                          String genus, String species, String count, String app) {
        add("native", kingdom, phylum, className, order, family, genus, species, count, app);
    }

    /**
     * Uploads right away instead of waiting for the batch.
     */
    public static void trackCounterImmediate(String kingdom, String phylum, String className, String order, String family,
                                             String genus, String species, String count, String app) {
        Track t = add("js", kingdom, phylum, className, order, family, genus, species, count, app);
        if (t != null) {
            t.syncTracking();
        }
    }

    /**
     * The latest rows that did not come from the Java side, oldest first, as a JSON array.
     */
    public static String getLastNJsTracking() {
        JSONArray last = new JSONArray();
        // Returns "[]" before the first get() instead of creating the object, so it needs no
        // context.
        if (track == null) {
            return last.toString();
        }
        synchronized (track) {
            for (JSONObject row : track.lastJsRows) {
                last.put(row);
            }
        }
        return last.toString();
    }
}
