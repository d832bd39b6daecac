package com.ZenveLix.Game2048.comment;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills these fields from one-letter JSON keys; each Integer field stays null when its key is
 * absent, and changing a key breaks the mapping.
 */
public class CommentRecord {
	@SerializedName("c") private String content;
	@SerializedName("i") private Integer id;
	@SerializedName("t") private Integer type;
	@SerializedName("r") private Integer rating;
	@SerializedName("s") private Integer score;
	@SerializedName("z") private String signature;

	@SuppressWarnings("unused")
	public String getContent() {
		return content;
	}
	@SuppressWarnings("unused")
    public Integer getId() {
		return id;
	}
	@SuppressWarnings("unused")
    public Integer getRating() {
	    return rating;
	}
    @SuppressWarnings("unused")
    public Integer getScore() {
	    return score;
	}
	@SuppressWarnings("unused")
	public Integer getType() {
		return type;
	}
	@SuppressWarnings("unused")
	public String getSignature() {
        return signature;
    }
}
