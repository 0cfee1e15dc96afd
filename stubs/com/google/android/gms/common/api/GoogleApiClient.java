// Stand-in for Google sign-in (Google Play services), which is not rebuilt here: no Google service is reached.
package com.google.android.gms.common.api;

/**
 * The class is empty here, unlike the Play services class, which declares connect and disconnect.
 */
public abstract class GoogleApiClient {
}
