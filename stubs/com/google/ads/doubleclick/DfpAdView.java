/*
 * Stand-in for the old AdMob SDK's DFP banner (com.google.ads.doubleclick.DfpAdView), which no
 * registry here serves: a plain grey strip with the word "Ad" that shows no paid ad. Loading
 * reports a received ad to the listener on the next turn of the main loop.
 */
package com.google.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class DfpAdView extends TextView implements Ad {
    private AdListener mListener;
    private boolean mDestroyed = false;

    public DfpAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setMinimumWidth((int) (320 * getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onReceiveAd(DfpAdView.this);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
