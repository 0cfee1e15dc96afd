// Stand-in for Google sign-in (Google Play services), which is not rebuilt here: no Google service is reached.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    // No account is kept between sign-ins.
    public Task<GoogleSignInAccount> silentSignIn() {
        return new Task<>(null, new ApiException("4: Sign in required"));
    }

    /**
     * It finishes at once having done nothing, while Play services clears the signed-in account.
     */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
