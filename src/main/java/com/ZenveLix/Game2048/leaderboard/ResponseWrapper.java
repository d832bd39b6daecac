/*
 * Gson model holding one string read from the JSON key "response", available through
 * getResponse().
 */
package com.ZenveLix.Game2048.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseWrapper {
    @SerializedName("response")
    @Expose
    private String response;

    public String getResponse() {
        return response;
    }
}
