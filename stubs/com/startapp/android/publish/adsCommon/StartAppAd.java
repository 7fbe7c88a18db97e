// Stand-in for the StartApp SDK (an ad service, not rebuilt): logs what it would show.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {
    public static void showSplash(Activity activity, Bundle savedInstanceState) {
        Log.i("StartApp", "splash");
    }

    public static void showAd(Context context) {
        Log.i("StartApp", "interstitial");
    }
}
