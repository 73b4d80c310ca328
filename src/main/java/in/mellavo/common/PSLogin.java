/*
 * Starts Google account and Play Games sign-in from a stored Activity and routes the results back.
 * init must run first, since both sign-in calls and the Firebase listener use that activity.
 * signInWithGoogle asks for an ID token and email, signInWithPlayGames asks for a server auth
 * code, and each launches the sign-in screen under its own request code. The host passes activity
 * results to handleSignInResult, which picks a handler by that code; a successful Play Games
 * result has its server auth code exchanged for a Firebase sign-in.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.safedk.android.utils.Logger;

import in.mellavo.GameSpecific;

// Functions for logging the user in via Google sign-in and Play Games.
public class PSLogin {
    /**
     * These request codes tag the launched sign-in screens so their results can be told apart;
     * they must not clash with other codes the host activity uses.
     */
    private static final int    GOOGLE_SIGN_IN              = 10001;
    private static final int    GOOGLE_PLAY_GAMES_SIGN_IN   = 10002;
    private static Activity     activity;

    public static void init(Activity activityArg) {
        activity = activityArg;
    }

    public static void signInWithGoogle() {
        // Uses the default sign-in scopes plus an ID token and the email address.
        GoogleSignInOptions gmailSignInOpts      = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(GameSpecific.getGoogleSignInClient())
                .requestEmail()
                .build();

        GoogleSignInClient  mGoogleSignInClient = GoogleSignIn.getClient(activity, gmailSignInOpts);
        Intent              signInIntent        = mGoogleSignInClient.getSignInIntent();
        safeDkStartActivityForResult(activity, signInIntent, GOOGLE_SIGN_IN);
    }

    public static void signInWithPlayGames() {
        Log.d("WordTrek", "signinwithgooglePlaygames");

        // Uses the games sign-in options; the server auth code requested here is what
        // firebaseAuthWithPlayGames later turns into a credential.
        GoogleSignInOptions gso         = new GoogleSignInOptions.
                Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).
                requestServerAuthCode(GameSpecific.getGoogleSignInClient()).
                build();
        GoogleSignInClient  mPGSClient  = GoogleSignIn.getClient(activity, gso);
        Intent              signInIntent= mPGSClient.getSignInIntent();
        safeDkStartActivityForResult(activity, signInIntent, GOOGLE_PLAY_GAMES_SIGN_IN);
        return;
    }

    /**
     * Returns false for request codes it does not own, so the caller can pass them on, and true
     * only for a successful sign-in.
     */
    public static boolean handleSignInResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode) {
            case GOOGLE_SIGN_IN:
                return handleGmailSignInResult(requestCode, resultCode, intent);
            case GOOGLE_PLAY_GAMES_SIGN_IN:
                return handlePlayGamesSignInResult(requestCode, resultCode, intent);
            default:
                return false;
        }
    }

    /**
     * Success is read from the returned task, not from resultCode.
     */
    private static boolean handleGmailSignInResult(int requestCode, int resultCode, Intent intent) {
        // The Task returned from this call is always completed, no need to attach a listener.
        Task<GoogleSignInAccount>   task        = GoogleSignIn.getSignedInAccountFromIntent(intent);
        try {
            // getResult throws ApiException when sign-in failed; its status code is logged and
            // false is returned.
            GoogleSignInAccount account         = task.getResult(ApiException.class);

            Log.i("WordTrek","Google login results: - " +
                    account.getEmail() + " - " +
                    account.getDisplayName() + " - " +
                    account.getPhotoUrl());
            // The account is only logged here; it is not stored or passed on.
            return true;
        } catch(ApiException e) {
            Log.w("WordTrek", "Google sign in failed" + e.getStatusCode() + " - " +e.getMessage(), e);
            return false;
        }
    }

    private static boolean handlePlayGamesSignInResult(int requestCode, int resultCode, Intent data) {
        // Reads the Play Games result through the older Auth API, unlike the Gmail path. It gives
        // no result when the activity returned no data, as on a cancel.
        GoogleSignInResult  result      = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

        if(result == null) {
            return false;
        }
        // On success the account carries the server auth code requested in signInWithPlayGames.
        if(result.isSuccess()) {
            // The signed in account is stored in the result.
            Log.d("WordTrek", "result success google play games sign in ");
            firebaseAuthWithPlayGames(result.getSignInAccount());
            return true;
        } else {
            Log.d("WordTrek", "result fail google play games sign in ");
            String message = result.getStatus().getStatusMessage();
            if(message == null || message.isEmpty()) {
            }
            return false;
        }
    }

    /**
     * Works asynchronously: it returns before Firebase answers, and the outcome only shows in the
     * log. Because the listener is bound to the activity, it is removed when that activity stops.
     */
    public static void firebaseAuthWithPlayGames (
            GoogleSignInAccount acct) {
        Log.d("WordTrek", "firebaseAuthWithPlayGames:" + acct.getId());

        FirebaseAuth auth   = FirebaseAuth.getInstance();

        String      serverAuthCode  = acct.getServerAuthCode();

        auth.signInWithCredential(PlayGamesAuthProvider.getCredential(serverAuthCode))
                .addOnCompleteListener(activity, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(@NonNull Task<Object> task) {
                        if (task.isSuccessful()) {
                            Log.d("WordTrek", "signInWithCredential:success");

                            auth.getCurrentUser();
                        } else {
                            Log.w("WordTrek", "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Does nothing for a null intent; otherwise writes a marker log line and starts the activity
     * with the code, so the result arrives in the host's onActivityResult.
     */
    public static void safeDkStartActivityForResult(Activity activity, Intent intent, int code) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null)
            return;

        activity.startActivityForResult(intent, code);
    }
}
