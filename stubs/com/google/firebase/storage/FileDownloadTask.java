// Stand-in for Firebase Storage's FileDownloadTask: the task of a copy made by
// StorageReference.getFile; its TaskSnapshot is what a finished download hands its success
// listeners.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    public static class TaskSnapshot {
    }
}
