// Stand-in for Firebase Storage's StorageMetadata: the stored file's last-modified time.
package com.google.firebase.storage;

public class StorageMetadata {
    private final long updated;

    StorageMetadata(long updated) {
        this.updated = updated;
    }

    /** Last-modified time in milliseconds. */
    public long getUpdatedTimeMillis() {
        return updated;
    }
}
