// Stand-in for Firebase Storage's FileDownloadTask: the task of a copy made by
// StorageReference.getFile.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends Task<c_2.a> {
}
