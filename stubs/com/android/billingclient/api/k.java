// Stand-in for the Play Billing library's PurchasesUpdatedListener, under the shrunk name the project calls.
package com.android.billingclient.api;

import java.util.List;

public interface k {
    void onPurchasesUpdated(g_2 result, List<Purchase> purchases);
}
