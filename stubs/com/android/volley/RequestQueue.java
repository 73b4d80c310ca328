// Stand-in for Volley's request queue (served only as an AAR).
package com.android.volley;

import com.android.volley.toolbox.HurlStack;

public class RequestQueue {
    public RequestQueue(HurlStack stack) {
    }
}
