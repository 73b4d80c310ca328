// Stand-in for Volley's queue factory (served only as an AAR).
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {
    public static RequestQueue newRequestQueue(Context context, HurlStack stack) {
        return new RequestQueue(stack);
    }
}
