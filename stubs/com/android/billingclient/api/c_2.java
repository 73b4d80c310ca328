// Stand-in for the Play Billing library's BillingClient, under the shrunk names the project calls.
// No store can be reached: the client connects at once, the store has no products and the user owns
// no purchases unless a test's own call adds them (addProduct, addOwnedPurchase), and every purchase
// flow is answered as not paid (user cancelled). Consuming an owned purchase removes it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    public static class a {
        private k listener;

        public a c(k listener) {
            this.listener = listener;
            return this;
        }

        /** Enables pending purchases. */
        public a b() {
            return this;
        }

        public c_2 a() {
            return new c_2(listener);
        }
    }

    /** The owned purchases of one product type. */
    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> a() {
            return purchases;
        }
    }

    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private final k purchasesUpdatedListener;

    private c_2(k listener) {
        this.purchasesUpdatedListener = listener;
    }

    /** For tests: the store offers this product. */
    public static void addProduct(SkuDetails product) {
        products.add(product);
    }

    /** For tests: the user owns this purchase. */
    public static void addOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    public static a d(Context context) {
        return new a();
    }

    /** Starts the connection. */
    public void g(e_2 listener) {
        listener.onBillingSetupFinished(new g_2(0, ""));
    }

    /** Queries product details. */
    public void f(l params, m listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : products) {
            if (product.type().equals(params.type) && params.skus.contains(product.e())) found.add(product);
        }
        listener.onSkuDetailsResponse(new g_2(0, ""), found);
    }

    /** Launches the purchase flow, which the stand-in store answers as not paid. */
    public g_2 c(Activity activity, f_2 params) {
        purchasesUpdatedListener.onPurchasesUpdated(new g_2(1, "User canceled"), null);
        return new g_2(0, "");
    }

    /** Queries the owned purchases of a product type. */
    public PurchasesResult e(String type) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            for (SkuDetails product : products) {
                if (product.e().equals(purchase.g()) && product.type().equals(type)) result.add(purchase);
            }
        }
        return new PurchasesResult(result);
    }

    /** Consumes an owned purchase. */
    public void b(h params, i listener) {
        boolean removed = owned.removeIf(p -> p.e().equals(params.purchaseToken));
        listener.onConsumeResponse(new g_2(removed ? 0 : 8, removed ? "" : "Item not owned"), params.purchaseToken);
    }

    /** Acknowledges a purchase. */
    public void a(com.android.billingclient.api.a params, b listener) {
        listener.onAcknowledgePurchaseResponse(new g_2(0, ""));
    }
}
