// Stand-in for the Play Billing library's Purchase (read from the purchase JSON and its signature), under the shrunk name the project calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String a() {
        return json.optString("developerPayload");
    }

    public String b() {
        return json.optString("orderId");
    }

    public String c() {
        return originalJson;
    }

    /** The purchase state: 1 purchased, 2 pending. */
    public int d() {
        // Gives the raw JSON value; the library gives 2 for a stored 4, and 1 for anything else.
        return json.optInt("purchaseState", 1);
    }

    public String e() {
        return json.optString("purchaseToken");
    }

    public String f() {
        return signature;
    }

    /** The product id. */
    public String g() {
        return json.optString("productId");
    }

    public boolean h() {
        return json.optBoolean("acknowledged");
    }
}
