// Stand-in for Volley's HttpURLConnection stack (served only as an AAR).
package com.android.volley.toolbox;

public class HurlStack {
}
