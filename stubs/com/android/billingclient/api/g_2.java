// Stand-in for Google Play Billing's BillingResult: carries the response code (0 means OK).
package com.android.billingclient.api;

public class g_2 {
    private final int responseCode;

    g_2(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The response code. */
    public int a() {
        return responseCode;
    }
}
