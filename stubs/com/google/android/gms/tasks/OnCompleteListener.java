// Stand-in for Google sign-in (Google Play services), which is not rebuilt here: no Google service is reached.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
