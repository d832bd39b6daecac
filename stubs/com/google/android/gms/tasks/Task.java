// Stand-in for Google Play services' Task: holds one result or one failure and tells its
// listeners on the main thread, also those added after it has finished.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    public void setResult(TResult result) {
        finish(result, null);
    }

    public void setException(Exception exception) {
        finish(null, exception);
    }

    /** Whether the task finished with a result. */
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        whenComplete(() -> {
            if (exception == null) listener.onSuccess(result);
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(() -> {
            if (exception != null) listener.onFailure(exception);
        });
        return this;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    /**
     * A second setResult or setException here overwrites the first, and listeners already posted
     * do not run again; Play services' TaskCompletionSource throws IllegalStateException when a
     * task is completed twice.
     */
    private void finish(TResult result, Exception exception) {
        List<Runnable> ready;
        synchronized (this) {
            this.result = result;
            this.exception = exception;
            complete = true;
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : ready) post(r);
    }

    private void whenComplete(Runnable r) {
        synchronized (this) {
            if (!complete) {
                waiting.add(r);
                return;
            }
        }
        post(r);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
