// Stand-in for the Facebook SDK's callback manager. The project registers no Facebook login
// callback, so no activity result belongs to the Facebook SDK.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
