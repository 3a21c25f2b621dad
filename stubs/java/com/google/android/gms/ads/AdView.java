/*
 * Stand-in for the Google Mobile Ads banner (com.google.android.gms.ads), which is not served here.
 * A plain view for the layout; with no ad network every load fails, and the failure reaches the
 * listener on the main thread after loadAd returns, as a real network answer would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Never fetches an ad, unlike the library: each load posts error code 2 to the listener.
     */
    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    // 2: the request could not reach the network
                    adListener.onAdFailedToLoad(2);
                }
            }
        });
    }
}
