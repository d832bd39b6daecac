// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: gets the acknowledge result.
package com.android.billingclient.api;

public interface b {
    void a(g_2 result);
}
