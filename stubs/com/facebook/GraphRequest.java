// Stand-in for the Facebook SDK's graph request. The Facebook graph is not rebuilt: the logged-in
// user has no friends on it, so a friend list comes back empty ({"data": []}), on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final Callback callback;

    private GraphRequest(String graphPath, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(graphPath, callback);
    }

    public void executeAsync() {
        // Every graph path gets this same empty list; the real request fetches the path it was
        // given.
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject json = new JSONObject();
            try {
                json.put("data", new JSONArray());
            } catch (Exception ignored) {
            }
            callback.onCompleted(new GraphResponse(json));
        });
    }
}
