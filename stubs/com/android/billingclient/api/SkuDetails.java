// Stand-in for the Play Billing library's SkuDetails (a product of the store, read from its JSON), under the shrunk name the project calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    String type() {
        return json.optString("type", "inapp");
    }

    /** The formatted price, e.g. "$1.99". */
    public String b() {
        return json.optString("price");
    }

    public long c() {
        return json.optLong("price_amount_micros");
    }

    public String d() {
        return json.optString("price_currency_code");
    }

    /** The product id. */
    public String e() {
        return json.optString("productId");
    }
}
