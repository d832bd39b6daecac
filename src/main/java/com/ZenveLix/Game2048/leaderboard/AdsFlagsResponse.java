/*
 * Gson model of the reply AdsFlagsSubmitter reads; it compares each field to "OK".
 */
package com.ZenveLix.Game2048.leaderboard;

import com.google.gson.annotations.SerializedName;

public class AdsFlagsResponse {
    @SerializedName("response")
    String forceAdsRemoval;

    @SerializedName("b")
    String flagB;
}
