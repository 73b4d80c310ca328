// Stand-in for the Play Billing library's BillingFlowParams, under the shrunk name the project calls.
package com.android.billingclient.api;

public class f_2 {
    public static class a {
        private SkuDetails skuDetails;

        public a b(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public f_2 a() {
            return new f_2(skuDetails);
        }
    }

    final SkuDetails skuDetails;

    private f_2(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static a e() {
        return new a();
    }
}
