// Stand-in for Firebase Analytics: no Firebase server is reached; events and user properties are
// recorded here, in order, and logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    public final List<String> events = new ArrayList<>();
    public final Map<String, String> userProperties = new LinkedHashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(name + (params == null ? "" : " " + params));
        Log.i("FirebaseAnalytics", "event " + name);
    }

    public void setUserProperty(String name, String value) {
        // A null value is stored here; Firebase takes null as clearing the property.
        userProperties.put(name, value);
    }
}
