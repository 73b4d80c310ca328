// Stand-in for the Play Billing library's BillingResult, under the shrunk name the project calls.
package com.android.billingclient.api;

public class g_2 {
    private final int responseCode;
    private final String debugMessage;

    public g_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** The response code: 0 ok, 1 user cancelled, 7 item already owned, 8 item not owned. */
    public int b() {
        return responseCode;
    }

    public String a() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{" + responseCode + ", " + debugMessage + "}";
    }
}
