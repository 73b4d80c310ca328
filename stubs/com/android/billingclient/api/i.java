// Stand-in for the Play Billing library's ConsumeResponseListener, under the shrunk name the project calls.
package com.android.billingclient.api;

public interface i {
    void onConsumeResponse(g_2 result, String purchaseToken);
}
