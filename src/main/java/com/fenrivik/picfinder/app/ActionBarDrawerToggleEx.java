package com.fenrivik.picfinder.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Drawer toggle whose icon moves only when asked to, and which passes open and close events to one
 * optional listener.
 */
public class ActionBarDrawerToggleEx extends ActionBarDrawerToggle {
  private DrawerLayout.DrawerListener mListener = null;

  public ActionBarDrawerToggleEx(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes,
      int closeDrawerContentDescRes) {
    super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
  }

  public ActionBarDrawerToggleEx(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
      int openDrawerContentDescRes, int closeDrawerContentDescRes) {
    super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
  }

  public void setDrawerListener(DrawerLayout.DrawerListener listener) {
    // Replaces any earlier listener; null stops forwarding.
    mListener = listener;
  }

  /** Ignored; the icon only slides through the three-argument overload. */
  @Override
  public void onDrawerSlide(View drawerView, float slideOffset) {
  }

  /**
   * @param drawerView The child view that was moved
   * @param slideOffset The new offset of this drawer within its range, from 0-1
   * @param isIconSlide Whether the toggle icon should follow the slide
   */
  public void onDrawerSlide(View drawerView, float slideOffset, boolean isIconSlide) {
    // Calls with isIconSlide false leave the icon where it is.
    if (isIconSlide) {
      super.onDrawerSlide(drawerView, slideOffset);
    }
  }

  /** Called when a drawer has settled in a completely open state. */
  @Override
  public void onDrawerOpened(View drawerView) {
    // Super is not called, so only the listener sees this event.
    if (mListener != null) {
      mListener.onDrawerOpened(drawerView);
    }
  }

  @Override
  public void onDrawerClosed(View drawerView) {
    // As with open, only the listener is notified.
    if (mListener != null) {
      mListener.onDrawerClosed(drawerView);
    }
  }

}
