/*
 * Keeps one shared instance whose initialize starts the mobile ads SDK with a fixed app ID, but
 * only while Utils.isAdsEnabled() returns true; otherwise it does nothing.
 */
package com.fenrivik.picfinder;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.fenrivik.picfinder.utils.Utils;

/**
 * Utilities for initialize AdMob. 初始化AdMob的工具类。
 */
public class AdsUtls {
  private static final String TAG = AdsUtls.class.getSimpleName();

  private static final AdsUtls sInstance = new AdsUtls();

  public static final AdsUtls getInstance() {
    return sInstance;
  }

  private AdsUtls() {
  }

  public void initialize(Context context) {
    if (Utils.isAdsEnabled()) {
      MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
    }
  }

}
