// Stand-in for Firebase Auth's Play Games provider under its shrunk name: a(code) makes the
// credential for a Play Games server auth code.
package com.google.firebase.auth;

public class t {
    final String serverAuthCode;

    private t(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public static t a(String serverAuthCode) {
        return new t(serverAuthCode);
    }
}
