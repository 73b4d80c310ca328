// Stand-in for the Play Billing library's SkuDetailsResponseListener, under the shrunk name the project calls.
package com.android.billingclient.api;

import java.util.List;

public interface m {
    void onSkuDetailsResponse(g_2 result, List<SkuDetails> skuDetailsList);
}
