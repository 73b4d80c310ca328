package in.mellavo.word_up;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Open Facebook requests from the social API data: {"requests": [{"type": 2, "from": {"name":
 * ..., "id": ...}}, ...]}, where type 2 asks for coins and type 6 for spins.
 */
public class FbRequest {
    private JSONArray openRequests = new JSONArray();

    public void handleOpenRequests(JSONObject data) {
        JSONArray requests = data.optJSONArray("requests");
        // A missing or non-array "requests" value clears the earlier list instead of keeping it,
        // so each call replaces all open requests.
        openRequests = requests == null ? new JSONArray() : requests;
    }

    public JSONArray getOpenRequests(int type) {
        JSONArray ofType = new JSONArray();
        for (int i = 0; i < openRequests.length(); i++) {
            JSONObject request = openRequests.optJSONObject(i);
            // Non-object entries are skipped, and a request without "type" reads as 0, so it
            // matches only type 0.
            if (request != null && request.optInt("type") == type)
                ofType.put(request);
        }
        return ofType;
    }
}
