// Stand-in for the older Google sign-in API entry point, reading the account from a result intent.
// Like the SDK, it gives no result (null) when the activity returned no intent.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class Auth {
    public static class SignInApi {
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) return null;
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                return new GoogleSignInResult(task.getResult(RuntimeException.class), new Status(0, null));
            }
            return new GoogleSignInResult(null, new Status(((ApiException) task.getException()).getStatusCode(), task.getException().getMessage()));
        }
    }

    public static final SignInApi GoogleSignInApi = new SignInApi();
}
