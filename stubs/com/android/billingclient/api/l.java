// Stand-in for the Play Billing library's SkuDetailsParams, under the shrunk name the project calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class l {
    public static class a {
        private List<String> skus = new ArrayList<>();
        private String type;

        public a b(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public a c(String type) {
            this.type = type;
            return this;
        }

        /**
         * Nothing is checked here, while Play Billing's build throws when no type is set.
         */
        public l a() {
            return new l(skus, type);
        }
    }

    final List<String> skus;
    final String type;

    private l(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a c() {
        return new a();
    }
}
