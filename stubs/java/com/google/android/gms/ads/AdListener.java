/*
 * Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads), which is not served here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Only this callback exists; the library's AdListener also has onAdLoaded and more.
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
