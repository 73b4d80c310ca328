// Stand-in for Firebase Auth's Play Games provider: makes the credential for a Play Games server
// auth code.
package com.google.firebase.auth;

public class PlayGamesAuthProvider {
    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
