/*
 * Shows the detail pager for one list position and keeps it in step with the rest of the app
 * through the event bus. The view is inflated from one of three layouts picked by the
 * slide-animation setting, then tied to the search-result content URI so that data changes refresh
 * it. Creating the view registers the fragment on the bus and the observer and posts an open
 * event. Destroying it undoes both registrations before clearing the view fields and posting the
 * drawer-icon and close events. Zoom events turn pager swiping off and on, and taps ask the
 * activity to toggle the screen.
 */
package com.fenrivik.picfinder.app.fragments;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.CustomViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.fenrivik.picfinder.MainActivity;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.DetailCloseEvent;
import com.fenrivik.picfinder.common.events.DetailOpenEvent;
import com.fenrivik.picfinder.common.events.DetailTapEvent;
import com.fenrivik.picfinder.common.events.DrawerIconEvent;
import com.fenrivik.picfinder.common.events.ZoomImageEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.prefs.AppSettingsUtils;
import com.fenrivik.picfinder.models.provider.ImgDataProvider;
import com.fenrivik.picfinder.utils.AnalyticsHelper;
import com.fenrivik.picfinder.views.DetailView;
import com.squareup.otto.Subscribe;

public class DetailFragment extends BaseFragment {
  public static final String TAG = DetailFragment.class.getSimpleName();

  private static final String KEY_POSITION = DetailFragment.class.getSimpleName() + "position";

  private DetailView mDetailView = null;

  private CustomViewPager mPager = null;

  private final Handler mHandler = new Handler();
  /**
   * Callbacks run on the thread that created mHandler, and the null check drops changes that
   * arrive after the view is gone.
   */
  private ContentObserver mObserver = new ContentObserver(mHandler) {
    @Override
    public void onChange(boolean selfChange, Uri uri) {
      super.onChange(selfChange, uri);
      if (mDetailView != null) {
        mDetailView.update();
      }
    }
  };

  /**
   * The position is kept in the arguments bundle, so it survives when the system recreates the
   * fragment, which a constructor field would not.
   */
  public static DetailFragment newInstance(int position) {
    DetailFragment f = new DetailFragment();

    Bundle args = new Bundle();
    args.putInt(KEY_POSITION, position);

    f.setArguments(args);

    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Setting value 0 selects the plain layout, 1 the fade layout and 2 the delayed layout.
    int animationId = AppSettingsUtils.getSlideAnimation(getContext());
    if (animationId == 0) {
      mDetailView = (DetailView) inflater.inflate(R.layout.fragment_detail, container, false);
    } else if (animationId == 1) {
      mDetailView = (DetailView) inflater.inflate(R.layout.fragment_detail_fade, container, false);
    } else if (animationId == 2) {
      mDetailView = (DetailView) inflater.inflate(R.layout.fragment_detail_delayed, container, false);
    }
    mDetailView.initialize(getChildFragmentManager(), getArguments().getInt(KEY_POSITION));

    mPager = (CustomViewPager) mDetailView.findViewById(R.id.frame_pager);

    EventBusHolder.get().register(this);

    ContentResolver resolver = getContext().getContentResolver();
    // Passing true also reports changes to URIs beneath the search-result URI.
    resolver.registerContentObserver(ImgDataProvider.CONTENT_SEARCH_RESULT_URI, true, mObserver);

    AnalyticsHelper.sendEvent("open", null);

    DetailOpenEvent event = new DetailOpenEvent();
    EventBusHolder.get().post(event);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mDetailView.setOnSystemUiVisibilityChangeListener(vis -> {
      });
    }

    return mDetailView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setHasOptionsMenu(true);

    DrawerIconEvent event = new DrawerIconEvent(1);
    EventBusHolder.get().post(event);
  }

  @Override
  public void onDestroyView() {
    ContentResolver resolver = getContext().getContentResolver();
    // Both registrations are removed before the fields are cleared, so observer and bus callbacks
    // stop before mDetailView and mPager become null.
    resolver.unregisterContentObserver(mObserver);

    EventBusHolder.get().unregister(this);

    super.onDestroyView();
    mDetailView = null;
    mPager = null;

    // Value 0 here pairs with the 1 posted in onActivityCreated.
    DrawerIconEvent event = new DrawerIconEvent(0);
    EventBusHolder.get().post(event);

    DetailCloseEvent closeEvent = new DetailCloseEvent();
    EventBusHolder.get().post(closeEvent);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Every ID must exist in the menu, since findItem returns null for a missing item and the call
    // would then fail.
    menu.findItem(R.id.action_search_main).setVisible(false);
    menu.findItem(R.id.action_apps_rate).setVisible(false);
    menu.findItem(R.id.action_apps_more).setVisible(false);
    menu.findItem(R.id.action_apps_license).setVisible(false);
  }

  /**
   * A scale of 1.5 stops swiping to the next image, and returning to 1.0 or less turns swiping
   * back on.
   */
  @Subscribe
  public void onScaleEvent(ZoomImageEvent event) {
    // Paging is disabled while the image is zoomed in
    if (event.mScale > 1.0f) {
      if (mPager != null) {
        mPager.setPagingEnabled(false);
      }
    } else {
      if (mPager != null) {
        mPager.setPagingEnabled(true);
      }
    }
  }

  @Subscribe
  public void onDetailTap(DetailTapEvent event) {
    FragmentActivity activity = getActivity();
    // The host must be MainActivity; a null activity means the fragment is detached, and the tap
    // is dropped.
    if (activity != null) {
      ((MainActivity) activity).toggleScreen();
    }
  }
}
