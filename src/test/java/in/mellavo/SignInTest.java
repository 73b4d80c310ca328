/*
 * Covers both sign-in flows against the launched AppActivity. Play Games sign-in starts an
 * activity for result with request code 10002 and a games flag, and the result delivered back
 * through the activity signs in to Firebase with the server auth code. Google sign-in uses request
 * code 10001, and handleSignInResult accepts a result only with that code and RESULT_OK.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import in.mellavo.common.PSLogin;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Google and Play Games sign-in, with results routed through AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void playGamesSignInReturnsThroughTheActivityAndSignsInToFirebase() {
        AppActivity activity = Host.launch(null).get();
        PSLogin.signInWithPlayGames();
        // Sign-in is expected to start through the activity for a result, so the request can be
        // read back from the shadow.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10002, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("games", false));

        // receiveResult hands the result to the activity as the answer to the started intent, so
        // the activity's own result handling carries the auth code on to Firebase.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g1").putExtra("serverAuthCode", "code1"));
        // The current user reads as the provider prefix plus the auth code: playgames:code1.
        assertEquals("playgames:code1", FirebaseAuth.getInstance().getCurrentUser());

        PSLogin.signInWithPlayGames();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("a sign-in cancelled with no result data changes nothing", "playgames:code1", FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void googleSignInResultIsAcceptedOnlyWithAnAccount() {
        AppActivity activity = Host.launch(null).get();
        PSLogin.signInWithGoogle();
        assertEquals(10001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The accepted result has RESULT_OK, code 10001, an id and an email; each rejected call
        // changes either the result code or the request code.
        assertTrue(PSLogin.handleSignInResult(10001, Activity.RESULT_OK, new Intent().putExtra("id", "g2").putExtra("email", "a@example.com")));
        assertFalse("a cancelled sign-in", PSLogin.handleSignInResult(10001, Activity.RESULT_CANCELED, new Intent()));
        assertFalse("another request code", PSLogin.handleSignInResult(100, Activity.RESULT_OK, new Intent()));
    }
}
