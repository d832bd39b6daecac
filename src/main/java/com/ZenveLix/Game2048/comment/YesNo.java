/*
 * NO is the only constant, and CommentsActivity sends its value when it creates a thread.
 */
package com.ZenveLix.Game2048.comment;

/**
 * A yes/no flag as sent to the server.
 */
public enum YesNo {
    NO("0");
    private final String value;
    YesNo(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
}
