// Stand-in for a signed-in Google account, carried back in the sign-in result intent's extras
// ("id", "email", "displayName", "photoUrl", "serverAuthCode").
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    static GoogleSignInAccount fromResult(Intent data) {
        return data != null && data.getStringExtra("id") != null ? new GoogleSignInAccount(data) : null;
    }

    public String getId() {
        return data.getStringExtra("id");
    }

    public String getEmail() {
        return data.getStringExtra("email");
    }

    public String getDisplayName() {
        return data.getStringExtra("displayName");
    }

    public Uri getPhotoUrl() {
        String url = data.getStringExtra("photoUrl");
        return url == null ? null : Uri.parse(url);
    }

    public String getServerAuthCode() {
        return data.getStringExtra("serverAuthCode");
    }
}
