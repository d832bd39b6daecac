/*
 * Gson record for one list entry. Each field is read from and written to the short JSON key named
 * in its SerializedName. FavoritesStore matches items by id alone.
 */
package com.ZenveLix.Game2048.items;

import com.google.gson.annotations.SerializedName;

public class Item {

    @SerializedName("i")
    public int id;

    @SerializedName("t")
    public String title;

    @SerializedName("x")
    public String category;

    @SerializedName("o")
    public String timeout;

    @SerializedName("a")
    public String amount;

    @SerializedName("l")
    public String link;

    @SerializedName("c")
    public int count;

    @SerializedName("js")
    public String[] scripts;

    /**
     * visible is a boxed Boolean and stays null until ItemAdapter's filtering sets it.
     */
    @SerializedName("v")
    public Boolean visible;

    @SerializedName("d")
    public String description;

    /**
     * The initializer makes favorite false whenever the JSON leaves out "f".
     */
    @SerializedName("f")
    public Boolean favorite = false;

    @SerializedName("p")
    public int price;

    @SerializedName("r")
    public int rank;

    @SerializedName("g")
    public int reward;

    @SerializedName("n")
    public int order;

    @SerializedName("s")
    public String sourceUrl;

    @SerializedName("e")
    public String extra;

    @SerializedName("ar")
    public int allowRedirects;

    @SerializedName("ap")
    public int allowPopups;

}
