// Stand-in for Firebase Storage's StorageReference: a path under the local folder set by
// FirebaseStorage's "storage.root" property. Metadata and downloads read that folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /** Answers the file's last-modified time; fails when the file is missing. */
    public Task<StorageMetadata> getMetadata() {
        Task<StorageMetadata> task = new Task<>();
        try {
            task.setResult(new StorageMetadata(existingFile().lastModified()));
        } catch (IOException e) {
            task.setException(e);
        }
        return task;
    }

    /** Copies the file to destination. */
    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        try {
            // The copy is finished before getFile returns, so the destination is already written,
            // whereas Firebase Storage downloads in the background.
            Files.copy(existingFile().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            task.setResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            task.setException(e);
        }
        return task;
    }

    /** Answers the file's address (the caller drops the answer). */
    public Task<Uri> getDownloadUrl() {
        Task<Uri> task = new Task<>();
        try {
            task.setResult(Uri.fromFile(existingFile()));
        } catch (IOException e) {
            task.setException(e);
        }
        return task;
    }

    private File existingFile() throws IOException {
        File file = FirebaseStorage.file(path);
        if (file == null) {
            throw new IOException("System property " + FirebaseStorage.ROOT_PROPERTY + " is not set");
        }
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file;
    }
}
