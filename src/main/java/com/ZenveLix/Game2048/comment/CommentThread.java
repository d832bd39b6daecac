/*
 * Groups comments under one thread id. CommentsActivity creates one for each server thread or new
 * thread, and it adds comments through the returned list, which is the live field.
 */
package com.ZenveLix.Game2048.comment;

import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A thread of comments; its id is the id of the comment that opened it. The layout is the reply
 * form of the row drawing the thread now.
 */
public class CommentThread {
    private final int threadId;
    private final ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Null until setLayout is called.
     */
    private LinearLayout layout;

    public CommentThread(int threadId) {
        this.threadId = threadId;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    public int getThreadId() {
        return threadId;
    }
}
