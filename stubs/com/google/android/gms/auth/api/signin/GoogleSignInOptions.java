// Stand-in for Google sign-in's options: which sign-in and what it asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, null, false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, null, null, false);

    final boolean games;
    final String idTokenClientId;
    final String serverAuthCodeClientId;
    final boolean email;

    private GoogleSignInOptions(boolean games, String idTokenClientId, String serverAuthCodeClientId, boolean email) {
        this.games = games;
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
        this.email = email;
    }

    public static class Builder {
        private final boolean games;
        private String idTokenClientId;
        private String serverAuthCodeClientId;
        private boolean email;

        /**
         * Only the games flag is copied, while Google's builder copies all the base's settings.
         */
        public Builder(GoogleSignInOptions base) {
            this.games = base.games;
        }

        /**
         * Nothing is checked here, while Google's builder rejects two different client ids.
         */
        public Builder requestIdToken(String clientId) {
            idTokenClientId = clientId;
            return this;
        }

        public Builder requestServerAuthCode(String clientId) {
            serverAuthCodeClientId = clientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, idTokenClientId, serverAuthCodeClientId, email);
        }
    }
}
