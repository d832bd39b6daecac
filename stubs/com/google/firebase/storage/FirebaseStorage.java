// Stand-in for Firebase Storage's FirebaseStorage: the "bucket" is a folder on this machine.
// The folder is named by the Java system property "storage.root" (e.g. -Dstorage.root=/srv/bucket
// or System.setProperty("storage.root", dir) in a test). A reference's path resolves under that
// folder; while the property is unset every request fails.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    public static final String ROOT_PROPERTY = "storage.root";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** The local file for a path, or null while no root folder is set. */
    static File file(String path) {
        String root = System.getProperty(ROOT_PROPERTY);
        return root == null ? null : new File(root, path);
    }
}
