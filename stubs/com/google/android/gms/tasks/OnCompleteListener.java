// Stand-in for Google Play services' OnCompleteListener: hears a task finish either way.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
