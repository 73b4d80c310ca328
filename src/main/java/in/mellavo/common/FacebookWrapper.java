/*
 * Holds the Facebook callback manager and fetches the logged-in user's friend lists. get creates
 * the callback manager on its first call, so getCallbackManager returns null until then. Friend
 * requests need a current access token; without one, they are logged and skipped. When a graph
 * response carries JSON, it is passed to Friends.updatePlayingFriends or
 * Friends.updateInvitableFriends.
 */
package in.mellavo.common;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * The Facebook SDK for the game: its callback manager, the logged-in user's token, and the friend
 * lists, whose graph responses go to Friends.
 */
public class FacebookWrapper {
    private static Activity activity;
    private static FacebookWrapper facebookWrapper;
    /**
     * Stays null until the first get call; it is kept static so getCallbackManager can return it
     * without an instance.
     */
    private static CallbackManager callbackManager;

    private FacebookWrapper() {
    }

    public static void setActivity(Activity a) {
        activity = a;
    }

    /**
     * Initialises the Facebook side the first time.
     */
    public static FacebookWrapper get() {
        if (facebookWrapper == null) {
            facebookWrapper = new FacebookWrapper();
            callbackManager = CallbackManager.Factory.create();
        }
        return facebookWrapper;
    }

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * "" when no user is logged in to Facebook.
     */
    public static String getAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? "" : token.getToken();
    }

    public static void getPlayingFriends() {
        requestFriends("me/friends", Friends::updatePlayingFriends);
    }

    public static void getInvitableFriends() {
        requestFriends("me/invitable_friends", Friends::updateInvitableFriends);
    }

    private static void requestFriends(String graphPath, Consumer<JSONObject> handler) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Without a token, no request is sent and the Friends handler is never called.
        if (token == null) {
            Log.i("WordTrek", "No Facebook login, not fetching " + graphPath);
            return;
        }
        GraphRequest.newGraphPathRequest(token, graphPath, response -> {
            // A response without a JSON body is dropped silently, so Friends is not updated and
            // the caller is not told.
            if (response.getJSONObject() != null) {
                handler.accept(response.getJSONObject());
            }
        }).executeAsync();
    }
}
