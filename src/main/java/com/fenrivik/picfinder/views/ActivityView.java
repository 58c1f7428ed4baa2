/*
 * Wraps the main screen's drawer layout: after inflation it finds the navigation view and takes
 * its first header as the drawer panel, then passes collapse and settings-refresh calls on to that
 * panel. It also locks or unlocks the drawer and decides how the back key is consumed.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.ReSearchEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;

/**
 * {@link MainActivity} ビュー
 * Navigation Drawer カスタマイズ部分のみ
 */
public class ActivityView extends DrawerLayout
{
    NavigationView mNavigationView = null;
    NavigationDrawerView mNavigationDrawerView = null;

    public ActivityView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        // Header index 0 must be a NavigationDrawerView in the layout, or this cast throws;
        // collapseAll and onSearchSettingsUpdate use this field without a null check.
        mNavigationDrawerView = (NavigationDrawerView) mNavigationView.getHeaderView(0);
    }

    /**
     * 全ての項目を隠す
     */
    public void collapseAll()
    {
        mNavigationDrawerView.hideAll();
    }

    public void onSearchSettingsUpdate()
    {
        mNavigationDrawerView.update();
    }

    /**
     * DrawerLayoutのタッチロック
     */
    public void setNavDrawerEnabled(boolean enable)
    {
        if (enable)
            setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        else
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * BackKeyのフックはこっち
     */
    public boolean onBackPressed()
    {
        // Back first closes an open drawer and only then checks for a similar-image prefix;
        // returning true tells the caller the key was handled, false lets normal back handling
        // run.
        if (isDrawerOpen(GravityCompat.START)) {
            closeDrawer(GravityCompat.START);
            return true;
        }

        if (SearchSettingsUtils.getSimilarImagePrefix(getContext()) != null) {
            // The current query is stored again before the re-search event is posted, so the
            // handler of that event reads the query that is in place now.
            SearchSettingsUtils.setQuery(getContext(), SearchSettingsUtils.getQuery(getContext()));
            EventBusHolder.get().postDelayed(new ReSearchEvent());
            return true;
        }
        return false;
    }
}
