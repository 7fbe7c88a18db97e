// Stand-in for the AdMob SDK (an ad service, not rebuilt): a banner shown as a plain
// placeholder that names its ad unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }

    /**
     * The size is ignored here, whereas the SDK lays out the banner at that size.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // A placeholder holds nothing to release.
    public void destroy() {
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad: " + adUnitId);
    }
}
