// Stand-in for the AdMob SDK (an ad service, not rebuilt): every load succeeds, and a shown ad is
// closed at once, as a user closing it would. Callbacks go through a Handler of its own.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class InterstitialAd {
    private final Handler handler = new Handler();
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            public void run() {
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows and reports a close even when nothing is loaded, unlike the SDK, which then shows
     * nothing.
     */
    public void show() {
        Log.i("AdMob", "interstitial " + adUnitId);
        loaded = false;
        handler.post(new Runnable() {
            public void run() {
                adListener.onAdClosed();
            }
        });
    }
}
