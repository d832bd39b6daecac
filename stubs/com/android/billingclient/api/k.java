// Stand-in for Google Play Billing's SkuDetailsParams: the SKU ids and product type of a details query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class k {
    final List<String> skus;
    final String type;

    private k(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    /** A new builder. */
    public static a c() {
        return new a();
    }

    public static class a {
        private List<String> skus = new ArrayList<>();
        private String type;

        /** Sets the SKU ids. */
        public void b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
        }

        /** Sets the product type ("subs" or "inapp"). */
        public void c(String type) {
            this.type = type;
        }

        /** Builds the params. */
        public k a() {
            return new k(skus, type);
        }
    }
}
