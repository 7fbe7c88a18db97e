// Stand-in for the AdMob SDK (an ad service, not rebuilt): logs the account it is set to.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.i("AdMob", "initialize " + appId);
    }
}
