/*
 * Stand-in for the Google Mobile Ads request (com.google.android.gms.ads), which is not served here.
 * It carries nothing: there is no ad network to ask.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Always gives an empty request; the library's Builder also takes keywords and extras.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
