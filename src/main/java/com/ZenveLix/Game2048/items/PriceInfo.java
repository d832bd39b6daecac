/*
 * Gson record for one priced entry, read through short JSON keys. Only code and name are public,
 * and the other fields are package-private.
 */
package com.ZenveLix.Game2048.items;

import com.google.gson.annotations.SerializedName;

public class PriceInfo {
    @SerializedName("c")
    public String code;

    @SerializedName("n")
    public String name;

    @SerializedName("p")
    double price;

    @SerializedName("h1")
    float change1h;

    @SerializedName("h24")
    float change24h;

    @SerializedName("u")
    String url;
}
