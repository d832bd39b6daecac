/*
 * Maps one comment record from JSON through Gson, binding each field to a one-letter key with
 * @SerializedName. Fields are wrapper types and are only read through getters, so a key missing
 * from the JSON leaves its value null. The date stays a raw string here.
 */
package com.ZenveLix.Game2048.comment;

import com.google.gson.annotations.SerializedName;

public class CommentRecord {
	@SerializedName("c") private String content;
	@SerializedName("i") private Integer id;
	@SerializedName("t") private Integer type;
	@SerializedName("r") private Integer status;
	@SerializedName("s") private Integer threadId;
	@SerializedName("z") private String date;

	@SuppressWarnings("unused")
	public String getContent() {
		return content;
	}
	@SuppressWarnings("unused")
    public Integer getId() {
		return id;
	}
	@SuppressWarnings("unused")
    public Integer getStatus() {
	    return status;
	}
    @SuppressWarnings("unused")
    public Integer getThreadId() {
	    return threadId;
	}
	@SuppressWarnings("unused")
	public Integer getType() {
		return type;
	}
	@SuppressWarnings("unused")
	public String getDate() {
        return date;
    }
}
