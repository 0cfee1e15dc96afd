// Stand-in for Google sign-in (Google Play services), which is not rebuilt here: no Google service is reached.
// The sign-in's result carries the account's id token as the extra "idToken"; none means it was cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /**
     * Both arguments are ignored here, while Play services builds the client from that activity
     * and those options.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (idToken == null) {
            return new Task<>(null, new ApiException("12501: Sign in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(idToken), null);
    }
}
