/*
 * Gson model of the leaderboard reply: a status string, which LeaderboardFetcher checks against
 * "OK", and eight LeaderboardEntry arrays split by period (all time, day, week, month), each in a
 * plain and a "local" variant. A key missing from the JSON leaves its array null.
 */
package com.ZenveLix.Game2048.leaderboard;

import com.google.gson.annotations.SerializedName;

public class LeaderboardResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("top10")
    public LeaderboardEntry[] top10;

    @SerializedName("top10week")
    public LeaderboardEntry[] top10Week;

    @SerializedName("top10month")
    public LeaderboardEntry[] top10Month;

    @SerializedName("top10day")
    public LeaderboardEntry[] top10Day;

    @SerializedName("top10local")
    public LeaderboardEntry[] top10Local;

    @SerializedName("top10weeklocal")
    public LeaderboardEntry[] top10WeekLocal;

    @SerializedName("top10monthlocal")
    public LeaderboardEntry[] top10MonthLocal;

    @SerializedName("top10daylocal")
    public LeaderboardEntry[] top10DayLocal;
}
