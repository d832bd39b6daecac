// Stand-in for Google Play Billing's PurchasesUpdatedListener: gets the outcome of a billing flow.
package com.android.billingclient.api;

import java.util.List;

public interface j_2 {
    void d(g_2 result, List<Purchase> purchases);
}
