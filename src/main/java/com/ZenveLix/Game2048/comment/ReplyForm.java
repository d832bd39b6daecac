/*
 * A plain holder that goes along with a comment request, so the code handling the answer can find
 * the thread and comment it concerns and the input and button that sent it.
 */
package com.ZenveLix.Game2048.comment;

import android.widget.Button;
import android.widget.EditText;

/**
 * A request waiting for the server's answer: the comment, its thread's position (index), the
 * comment's position in that thread (subIndex, -1 for the whole thread or a reply) and the form
 * that sent it.
 */
public class ReplyForm {
    /**
     * The fields are package-private with no getters, so classes in this package read them
     * directly.
     */
    Comment comment;
    int index;
    int subIndex;
    EditText input;
    Button sendButton;

    public ReplyForm(Comment comment, int index, EditText input, Button sendButton) {
        this(comment, index, -1, input, sendButton);
    }

    public ReplyForm(Comment comment, int index, int subIndex, EditText input, Button sendButton) {
        this.comment = comment;
        this.index = index;
        this.subIndex = subIndex;
        this.input = input;
        this.sendButton = sendButton;
    }
}
