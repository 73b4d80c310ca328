// Stand-in for Firebase Auth. There is no Firebase server: a Play Games credential with a server
// auth code signs in as the user that code names, and one without a code is refused.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private String currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<Object> signInWithCredential(AuthCredential credential) {
        if (credential.serverAuthCode == null || credential.serverAuthCode.isEmpty()) {
            return Task.forException(new IllegalArgumentException("The supplied auth credential is malformed"));
        }
        currentUser = "playgames:" + credential.serverAuthCode;
        return Task.forResult(currentUser);
    }

    public String getCurrentUser() {
        return currentUser;
    }
}
