// Stand-in for the Play Billing library's AcknowledgePurchaseResponseListener, under the shrunk name the project calls.
package com.android.billingclient.api;

public interface b {
    void onAcknowledgePurchaseResponse(g_2 result);
}
