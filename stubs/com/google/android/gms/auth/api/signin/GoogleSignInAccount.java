// Stand-in for Google sign-in (Google Play services), which is not rebuilt here: no Google service is reached.
package com.google.android.gms.auth.api.signin;

/**
 * Only the id token is kept here; the Play services account also has an email and a name.
 */
public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
