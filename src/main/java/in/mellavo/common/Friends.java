/*
 * Keeps one shared in-memory record of the player's friend lists (playing, invitable and PS
 * friends), with update timestamps and invite counters, persisted as JSON in local storage under
 * "wf_friends.json". attemptUpdate starts a refresh only when the last one is older than
 * FRIENDS_FETCH_INTERVAL: FacebookWrapper delivers playing friends to updatePlayingFriends, which
 * then asks for invitable friends, and their handler stamps lastUpdate. The PS list goes through
 * attemptPsFriendsUpdate and syncPsFriends, and respHandler stores a "sync" response. Each update
 * handler reloads from storage, replaces one list and saves.
 */
package in.mellavo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import in.mellavo.GameSpecific;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends{
    /**
     * Created lazily by get(); respHandler, reset and downloadTopKInvitableFriends use it
     * directly, so it must be set before they are called.
     */
    private static Friends friends;

    public static Controller friendsController = null;
    private JSONArray invitableFriends      = new JSONArray();
    private JSONArray playingFriends        = new JSONArray();
    private JSONArray psFriends             = new JSONArray();

    private long      lastUpdate            = 0;
    private long      lastPsUpdate          = 0;
    private int       lastReqTo             = 0;
    private int       lastInviteTo          = 0;
    /**
     * lastReqTo, lastInviteTo and sentAtMap are only loaded, saved and cleared by reset in this
     * class.
     */
    private JSONObject sentAtMap            = new JSONObject();

    private static Context context;

    private Friends(){
    }

    public static void setContext(Context context){
        Friends.context = context;
    }

    public static void attemptPsFriendsUpdate(){
        if(friends == null) {
            try {
                friends = Friends.get();
            }catch(Exception e){
                Analytics.logException(e);
                return;
            }
        }
        // With lastPsUpdate at 0, as on a first run or after reset, the difference equals the
        // whole current timestamp, so the sync runs.
        Log.i("WordTrek", "DEBUG:: Friends.java attemptPsFriendsUpdate Attempting PS friends update");
        // refresh at most once a day
        if (PSUtil.getCurrentTimestamp() - friends.lastPsUpdate > PSConstants.FRIENDS_FETCH_INTERVAL){
            syncPsFriends();
        }else{
            Log.i("WordTrek", "DEBUG:: Unable to fetch friends right now ");
        }
    }

    public static void attemptUpdate(){
        if(friends == null) {
            try {
                friends = Friends.get();
            }catch(Exception e){
                Analytics.logException(e);
                return;
            }
        }
        Log.i("WordTrek", "DEBUG:: Friends.java attemptUpdate Attempting friend list update");

        // lastUpdate is stamped only in updateInvitableFriends, at the end of the playing then
        // invitable chain; if the chain stops early the stamp stays old and the next call tries
        // again.
        if (PSUtil.getCurrentTimestamp() - friends.lastUpdate > PSConstants.FRIENDS_FETCH_INTERVAL){
            FacebookWrapper.getPlayingFriends();
        }else{
            Log.i("WordTrek", "DEBUG:: Unable to fetch friends right now " + friends.lastUpdate);
        }

        // Runs whether or not the Facebook fetch was started, and is gated by its own timer.
        Friends.attemptPsFriendsUpdate();
    }

    public static void updateInvitableFriends(JSONObject friendResponse){
        try {
            if (friends == null) {
                friends = Friends.get();
            }

            if (friends == null) {
                return;
            }

            // Reloads first so the other fields match storage; in-memory changes not yet saved,
            // such as those from reset, are replaced by the stored values before this save.
            friends.load();
            // getJSONArray throws when "data" is missing, which skips the save and leaves storage
            // as it was.
            friends.invitableFriends = friendResponse.getJSONArray("data");
            Log.i("WordTrek", "Invitable friends:" + friends.invitableFriends.length());
            friends.lastUpdate = PSUtil.getCurrentTimestamp();
            friends.save();
            Log.i("WordTrek", "DEBUG:: Friends fetched:" + friends.invitableFriends.length() + ";"  +friends.playingFriends.length());
        }catch(Exception e){
            Analytics.logException(e);
        }
    }

    public static void updatePlayingFriends(JSONObject friendResponse){
        try {
            if (friends == null) {
                try {
                    friends = Friends.get();
                } catch(Exception e){
                    Analytics.logException(e);
                    return;
                }
            }

            friends.load();
            friends.playingFriends = friendResponse.getJSONArray("data");
            friends.save();
            // The invitable fetch starts only after the playing list has been saved.
            FacebookWrapper.getInvitableFriends();
        }catch(Exception e){
            Analytics.logException(e);
        }
    }

    /**
     * Acts only on a successful "sync" response. The "psfriends" value is itself a JSON string, so
     * it is parsed a second time before its "Friends" array is taken.
     */
    public static void respHandler(String url, JSONObject resp, boolean success){
        if(url.equals("sync")){
            if(success == false) return;

            try{
                String psFriendsStr = resp.getString("psfriends");
                JSONObject psFriendsRawJSON = new JSONObject(psFriendsStr);
                friends.psFriends = psFriendsRawJSON.getJSONArray("Friends");
                friends.lastPsUpdate = PSUtil.getCurrentTimestamp();
                friends.save();
            }catch(Exception e){
                Analytics.logException(e);
            }
        }
    }

    public static void syncPsFriends(){
        Log.i("WordTrek", "Attempting to sync ps friends");
        try {
            User.get();
        }catch(Exception e){
            Analytics.logException(e);
        }
        // A failed User.get() is logged but does not stop the base map from being read.
        HashMap<String, String> baseMap = User.getBaseMap();

        String access_token = baseMap.get("fbAccessToken");
        String refId        = baseMap.get("refId");
        String fbid         = baseMap.get("fbid");
        // Returns early when any of the three values is empty.
        if(access_token.equals("") || refId.equals("") || fbid.equals("")){
            Log.i("WordTrek", "Not yet ready to fetch ps friends");
            return;
        }
    }

    /**
     * Reads keys in order, so a failure partway keeps the fields read before it. For example, if
     * the stored data lacks "psFriends", the lists, lastUpdate, counters and sentAtMap come from
     * storage, psFriends and lastPsUpdate keep their memory values, and the catch saves all eight
     * keys back. When storage cannot be read at all, the memory state is written out and false is
     * returned.
     */
    private boolean load(){
        String jsonStr="";
        try{
            jsonStr = GameSpecific.loadFromLocalStorage("wf_friends.json");
            JSONObject jsonObj = new JSONObject(jsonStr);
            playingFriends  = jsonObj.getJSONArray("playingFriends");
            invitableFriends= jsonObj.getJSONArray("invitableFriends");
            lastUpdate      = jsonObj.getLong("lastUpdate");
            lastReqTo       = jsonObj.getInt("lastReqTo");
            lastInviteTo    = jsonObj.getInt("lastInviteTo");
            sentAtMap       = jsonObj.getJSONObject("sentAtMap");
            psFriends       = jsonObj.getJSONArray("psFriends");
            lastPsUpdate    = jsonObj.getLong("lastPsUpdate");
        } catch(Exception exception){
            friends.save();
            Log.i("WordTrek", "Exception when reading friends data.");
            return false;
        }
        return true;
    }

    public static Friends get() throws Exception{
        if(friends == null) {
            // Assigned before load() because load's fallback calls save through this static field.
            friends = new Friends();
            friends.load();
        }
        return friends;
    }

    /**
     * Fills personName and picBitArray with num entries, so both arrays need at least num slots.
     * Returns -2 with no instance, -3 for an empty list, -4 when a picture file "<name>.jpg" in
     * the files directory is missing, -1 on any other exception, and otherwise the last index
     * used.
     */
    public static int getRandomInvitable(Bitmap[] picBitArray, String[] personName, int num){
        int invitableIndex = getRandomInvitableIndex();
        if(invitableIndex != -1 && invitableIndex != -2 && invitableIndex != -3) {    // if optimum sized array can be found
            int randNumber = invitableIndex;
            int lenDb = friends.invitableFriends.length();
            try {
                for(int i =0; i<num; i++) {     //get data for num people
                    // The step adds i to the running index, so steps grow by 0, 1, 2 and so on;
                    // starting at 3 with 8 friends and num 3 gives indexes 3, 4 and 6, and 6 is
                    // returned. Indexes wrap at 10 and drop to 0 once they reach the list length.
                    randNumber = randNumber + i;
                    randNumber = randNumber % 10;
                    if (randNumber >= lenDb) randNumber = 0;
                    personName[i] = friends.invitableFriends.getJSONObject(randNumber).getString("name");
                    picBitArray[i] = BitmapFactory.decodeFile(PSUtil.getFilesDirPath() + "/" + personName[i] + ".jpg");
                    if (picBitArray[i] == null) {
                        return -4;
                    }
                }
                return randNumber;
            } catch (Exception exception) {
                Analytics.logException(exception);
                return -1;
            }
        }
        return invitableIndex;
    }

    public static int getRandomInvitableIndex(){
        if(friends == null) return -2;

        int len = friends.invitableFriends.length();
        if(len == 0) return -3;
        int randNumber = PSUtil.getRandomIntInRange(0, 10);

        // A draw equal to len is kept; with 5 friends a draw of 5 is returned here, and
        // getRandomInvitable then turns it into 0.
        if(randNumber > len) randNumber = 0;

        return randNumber;
    }

    /**
     * Clears memory only and does not save, so the next load() brings back the stored values.
     */
    public static void reset(){
        Log.d("WordTrek", "DEBUG:: reset friends called");
        friends.invitableFriends = new JSONArray();
        friends.playingFriends   = new JSONArray();
        friends.psFriends        = new JSONArray();
        friends.lastUpdate       = 0;
        friends.lastPsUpdate     = 0;
        friends.lastReqTo        = 0;
        friends.lastInviteTo     = 0;
        friends.sentAtMap        = new JSONObject();
    }

    /**
     * Each pass appends "url,name.jpg;" to filesList and passes the whole list so far, so the call
     * for index i carries i+1 entries. These file names match the ones getRandomInvitable reads.
     * Throws JSONException when num exceeds the list length or an entry lacks picture data.
     */
    public static void downloadTopKInvitableFriends(int num) throws JSONException{
        Log.d("WordTrek", "starting download top k friends");
        String          filesList = "";
        JSONObject      individualFriendObj;

        for(int i = 0; i<num; i++){
            individualFriendObj     = friends.invitableFriends.getJSONObject(i);
            JSONObject dataObj      = individualFriendObj.getJSONObject("picture").getJSONObject("data");
            filesList               = filesList + dataObj.getString("url") +"," + individualFriendObj.getString("name") + ".jpg" + ";";
            GameSpecific.downloadFile(individualFriendObj.getString("name"), filesList, "", "", "");   //download one by one
        }
        Log.d("WordTrek", "downloading invitable friends " + filesList);
    }

    /**
     * Builds a Facebook Graph picture URL for a 200 by 200 image, with the current access token
     * appended.
     */
    public String getFbPicUrl(String fbId){
        return "https://graph.facebook.com/"+fbId+"/picture?type=normal&width=200&height=200&access_token=" + FacebookWrapper.getAccessToken();
    }

    /**
     * Writes the static instance's fields under the same eight keys load() reads, and returns
     * false if writing fails.
     */
    public boolean save(){
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("playingFriends", friends.playingFriends);
            jsonObj.put("invitableFriends", friends.invitableFriends);
            jsonObj.put("psFriends", friends.psFriends);
            jsonObj.put("lastUpdate", friends.lastUpdate);
            jsonObj.put("lastPsUpdate", friends.lastPsUpdate);
            jsonObj.put("lastReqTo", friends.lastReqTo);
            jsonObj.put("lastInviteTo", friends.lastInviteTo);
            jsonObj.put("sentAtMap", friends.sentAtMap);
            GameSpecific.saveToLocalStorage("wf_friends.json", jsonObj.toString());
        }catch(Exception e){
            Analytics.logException(e);
            return false;
        }
        return true;
    }
}
