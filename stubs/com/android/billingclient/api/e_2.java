// Stand-in for the Play Billing library's BillingClientStateListener, under the shrunk name the project calls.
package com.android.billingclient.api;

public interface e_2 {
    void onBillingSetupFinished(g_2 result);

    void onBillingServiceDisconnected();
}
