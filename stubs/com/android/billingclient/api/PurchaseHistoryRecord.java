// Stand-in for Google Play Billing's PurchaseHistoryRecord: one entry of the stand-in client's purchase history.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    /** Purchase token. */
    public String c() {
        return purchase.token;
    }

    /** SKU id. */
    public String e() {
        return purchase.sku;
    }

    public String getPurchaseToken() {
        return purchase.token;
    }

    public String getSku() {
        return purchase.sku;
    }

    public long getPurchaseTime() {
        return purchase.purchaseTime;
    }

    /** The stand-in signs nothing, so the signature is empty. */
    public String getSignature() {
        return "";
    }
}
