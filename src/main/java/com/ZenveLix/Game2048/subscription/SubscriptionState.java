/*
 * Plain mutable holder for a billing client, SKU and purchase-history lists, and a subscribed
 * flag; the lists start empty and the flag false.
 */
package com.ZenveLix.Game2048.subscription;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class SubscriptionState {

    public com.android.billingclient.api.c_2 billingClient;
    public ArrayList<SkuDetails> skuDetails = new ArrayList<>();
    public ArrayList<PurchaseHistoryRecord> purchaseHistory = new ArrayList<>();
    public Boolean subscribed=false;


}
