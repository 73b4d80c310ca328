// Stand-in for SafeDK's application hook: SafeDK monitors ad SDKs, which are stand-ins here.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
