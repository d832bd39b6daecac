// Stand-in for Google Play Billing's PurchaseHistoryResponseListener: gets the purchase history.
package com.android.billingclient.api;

import java.util.List;

public interface i_2 {
    void a(g_2 result, List<PurchaseHistoryRecord> records);
}
