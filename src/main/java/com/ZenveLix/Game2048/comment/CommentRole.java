/*
 * Two comment roles coded 0 and 1; fromCode turns a number into a role and getCode gives the
 * number back as a string.
 */
package com.ZenveLix.Game2048.comment;

public enum CommentRole {
    USER(0), ADMIN(1);
    private final int code;
    CommentRole(int code) {
        this.code = code;
    }
    /**
     * Any code other than 0 or 1 falls back to USER; a null role throws on unboxing.
     */
    public static CommentRole fromCode(Integer role) {
        switch (role) {
            case 0:return USER;
            case 1:return ADMIN;
            default:break;
        }
        return USER;
    }
    public String getCode() {
        return String.valueOf(this.code);
    }
}
