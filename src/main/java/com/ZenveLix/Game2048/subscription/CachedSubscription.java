package com.ZenveLix.Game2048.subscription;

import com.google.gson.annotations.SerializedName;

public class CachedSubscription {
    /**
     * Cached subscription entry, read from JSON with the keys "t", "c", "r" and "e".
     */
    @SerializedName("t")
    String type;

    @SerializedName("c")
    int quantity;

    @SerializedName("r")
    int renewals;

    /**
     * Compared with Calendar milliseconds in SubscriptionAdapter, so this must hold epoch
     * milliseconds.
     */
    @SerializedName("e")
    long expiryTime;

    public int getQuantity() {
        return quantity;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public int getRenewals() {
        return renewals;
    }

    public String getType() {
        return type;
    }
}
