/*
 * Holds one comment's text, role, date and server id, where id stays -1 until setId gives it one,
 * and the second constructor builds the date from a "yyyy-MM-dd HH:mm:ss" string and does not keep
 * its status argument.
 */
package com.ZenveLix.Game2048.comment;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Comment {
    public void setId(int id) {
        this.id = id;
    }
    int id = -1;
    String text;
    CommentRole role;
    Date date;
    public Comment(String text, CommentRole role, Date date){
        this.text=text;
        this.role=role;
        this.date=date;
    }
    public Comment(int id, String text, CommentRole role, int status, String date){
        this.text=text;
        this.role=role;
        this.id=id;
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // When the text does not match the pattern, ParseException is swallowed and date stays
            // null.
            this.date = sdfInput.parse(date);
        } catch (ParseException ignored) {
        }
    }
}
