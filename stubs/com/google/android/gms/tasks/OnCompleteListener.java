// Stand-in for Google Play services' OnCompleteListener: only the member this project calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
