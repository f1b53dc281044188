// Stand-in for Google Play services' Task: only the members this project calls. Every Task here
// is already finished; listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Task<T> {

    private final boolean successful;
    private final T result;

    /** Made by the other stand-ins: a finished task with its outcome. */
    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        if (!successful) {
            // A failed Task throws RuntimeExecutionException in Play services, not
            // IllegalStateException.
            throw new IllegalStateException("The task failed; it has no result");
        }
        return result;
    }
}
