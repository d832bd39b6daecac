/*
 * Two status constants; the constructor drops its number, so only names remain.
 */
package com.ZenveLix.Game2048.comment;

public enum CommentStatus {
    ACTIVE(1), DELETED(0);
    CommentStatus(int pos){}
}
