// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks): a finished result or failure.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** Every stand-in answers at once, so a Task is complete when made; listeners run on the main thread. */
public final class Task<TResult> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null)
            handler.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null)
            handler.post(() -> listener.onFailure(exception));
        return this;
    }

    /** A finished task is never cancelled, so the listener is never called. */
    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }
}
