// Stand-in for Google Play Billing's SkuDetailsResponseListener: gets the details of the SKUs asked for.
package com.android.billingclient.api;

import java.util.List;

public interface l {
    void a(g_2 result, List<SkuDetails> details);
}
