/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.MobileAds), which no registry
 * here serves: initializing only notes the app id in the log; no ad is fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId + " (stand-in: no ads)");
    }
}
