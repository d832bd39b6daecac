/*
 * Gson model of one leaderboard row, read from the short JSON keys r, n and p as strings.
 */
package com.ZenveLix.Game2048.leaderboard;

import com.google.gson.annotations.SerializedName;

public class LeaderboardEntry {
    @SerializedName("r")
    public String rank;

    @SerializedName("n")
    public String name;

    @SerializedName("p")
    public String point;
}
