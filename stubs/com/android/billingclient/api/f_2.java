// Stand-in for Google Play Billing's BillingFlowParams: the SKU a billing flow is launched for.
package com.android.billingclient.api;

public class f_2 {
    final SkuDetails skuDetails;

    private f_2(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /** A new builder. */
    public static a e() {
        return new a();
    }

    public static class a {
        private SkuDetails skuDetails;

        /** Sets the SKU to buy. */
        public void b(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
        }

        /** Builds the params. */
        public f_2 a() {
            return new f_2(skuDetails);
        }
    }
}
