// Stand-in for Google Play Billing's BillingClientStateListener: told when the connection is set up or lost.
package com.android.billingclient.api;

public interface e_2 {
    /** The connection setup finished with this result. */
    void a(g_2 result);

    /** The billing service disconnected. */
    void b();
}
