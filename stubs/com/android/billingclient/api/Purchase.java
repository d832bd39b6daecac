// Stand-in for Google Play Billing's Purchase: a purchase the stand-in client recorded in a test's paid mode.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String sku;
    final String type;
    final String token;
    final long purchaseTime;
    boolean acknowledged;

    Purchase(String sku, String type, String token, long purchaseTime) {
        this.sku = sku;
        this.type = type;
        this.token = token;
        this.purchaseTime = purchaseTime;
    }

    /** Purchase state: 1 is purchased. */
    public int b() {
        return 1;
    }

    /** Purchase token. */
    public String c() {
        return token;
    }

    /** Whether the purchase has been acknowledged. */
    public boolean e() {
        return acknowledged;
    }

    /** Stand-in for Purchase.PurchasesResult: the purchases a query found. */
    public static class a {
        private final List<Purchase> purchases;

        a(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        /** The purchases. */
        public List<Purchase> a() {
            return purchases;
        }
    }
}
