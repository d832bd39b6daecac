// Stand-in for Google Play Billing's AcknowledgePurchaseParams: names the purchase token to acknowledge.
package com.android.billingclient.api;

public class a {
    final String purchaseToken;

    private a(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** A new builder. */
    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        private String purchaseToken;

        /** Sets the purchase token. */
        public void b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }

        /** Builds the params. */
        public a a() {
            return new a(purchaseToken);
        }
    }
}
