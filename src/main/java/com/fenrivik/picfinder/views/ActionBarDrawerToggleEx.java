/*
 * Extends the support drawer toggle so that open and close events go to one optional outside
 * listener, and slide events move the toggle only when the caller asks. The open and close
 * overrides forward to the listener, which may be null. The drawer's two-argument slide callback
 * is swallowed, and the three-argument overload lets callers push slide offsets to the base class
 * explicitly.
 */
package com.fenrivik.picfinder.views;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggleEx extends ActionBarDrawerToggle {

    /**
     * Null until setDrawerListener is called; while null, open and close events do nothing.
     */
    private DrawerLayout.DrawerListener mListener = null;

    public ActionBarDrawerToggleEx(Activity activity,
                                   DrawerLayout drawerLayout,
                                   int openDrawerContentDescRes,
                                   int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    public ActionBarDrawerToggleEx(Activity activity,
                                   DrawerLayout drawerLayout,
                                   Toolbar toolbar,
                                   int openDrawerContentDescRes,
                                   int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Only the listener is told; the base toggle's own closed handling is not invoked here.
        if (null != mListener) {
            mListener.onDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (null != mListener) {
            mListener.onDrawerOpened(drawerView);
        }
    }

    // Slide events reach the toggle only through the three-argument overload.
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    public void onDrawerSlide(View drawerView, float slideOffset, boolean sendToSuper) {
        // Passing false drops the offset entirely; passing true hands it to the base toggle as a
        // normal slide.
        if (sendToSuper) {
            super.onDrawerSlide(drawerView, slideOffset);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setDrawerListener(DrawerLayout.DrawerListener listener) {
        mListener = listener;
    }

}
