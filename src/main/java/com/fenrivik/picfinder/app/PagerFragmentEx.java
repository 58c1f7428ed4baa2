/*
 * Hosts an image pager inside a fragment. Once the fragment is attached, it takes its image list
 * from a PagerActivity host, builds an ImagePagerAdapter over it and jumps to the starting page
 * taken from the arguments or from saved state. The shown page is tracked in mCurrentPosition,
 * which drives the progress overlay, next/prev stepping and state saving. Loading reports arrive
 * through the ImageViewFragment.Callback methods progress and loaded, which show or hide the
 * overlay for the current page only, by way of the UI thread. Page changes and primary-item
 * updates are passed on to the host activity when it implements the matching listener interfaces.
 */
package com.fenrivik.picfinder.app;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.util.PreferenceHolder;
import com.fenrivik.picfinder.view.CustomViewPager;
import com.fenrivik.picfinder.widget.ImagePagerAdapter;

import java.util.ArrayList;

/**
 * 画像ページャーフラグメントエクステンション.
 * 
 * 
 */
public class PagerFragmentEx extends SherlockFragment implements ImageViewFragment.Callback {

    /** 画像データリスト */
    private ArrayList<ImageData> mList = null;

    /** ページャーアダプタ */
    private ImagePagerAdapter mAdapter = null;

    /** handler */
    private Handler mHandler = null;

    /** 画像データポジション */
    private int mCurrentPosition = -1;

    /**
     * callback.
     * 
     */
    public interface Callback {

        /**
         * 類似画像検索.
         * 
         * @param url URL
         */
        public void searchSimilarImage(final String url);

        /**
         * 画像保存.
         * 
         * @param data 画像データ
         */
        public void saveImage(final ImageData data);
    }

    /**
     * progress visible.
     * 
     * 
     */
    class ProgressVisible implements Runnable {

        /** current position */
        private int mPosition = 0;

        /** visibility */
        private int mVisibility = View.VISIBLE;

        /**
         * constructor.
         * 
         * @param position position
         * @param visibility visibility
         */
        public ProgressVisible(final int position, final int visibility) {
            // Records the page this show or hide request was made for; run compares it with the
            // page that is current when it executes.
            mPosition = position;
            mVisibility = visibility;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            // run executes later on the UI thread, so at that point it re-reads the current page
            // and checks whether that page's fragment already shows its original image.
            boolean loaded = false;
            final Fragment fragment =
                mAdapter.getPrimaryItem(mCurrentPosition);
            // Any other fragment type, or no fragment, counts as not loaded.
            if (fragment instanceof ImageViewFragment) {
                final ImageViewFragment viewfragment =
                    (ImageViewFragment)fragment;
                loaded = viewfragment.isOriginalVisible();
            }
            // A hide request always applies while its page is still current, but a show request is
            // skipped once the original is visible. For example, a VISIBLE request for page 3 made
            // after the user moved to page 4 does nothing.
            if (mPosition == mCurrentPosition
                && (mVisibility == View.GONE || !loaded)) {
                mProgressLayout.setVisibility(mVisibility);
                mProgress.setVisibility(mVisibility);
            }
        }
    }

    /** page change listener */
    private ViewPager.SimpleOnPageChangeListener mPageChangeListener =
        new ViewPager.SimpleOnPageChangeListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onPageSelected(final int position) {
                // Switching pages hides the overlay first; the new page's next progress report
                // shows it again if that page is still loading.
                mProgressLayout.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mCurrentPosition = position;
                final Activity activity = getActivity();
                // The selection is also passed to the host activity when the host implements the
                // pager listener.
                if (activity instanceof ViewPager.OnPageChangeListener) {
                    final ViewPager.OnPageChangeListener listener =
                        (ViewPager.OnPageChangeListener)activity;
                    listener.onPageSelected(position);
                }
            }
        };

    /** adapter callback */
    private ImagePagerAdapter.Callback mAdapterCallback = new ImagePagerAdapter.Callback() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPrimaryItemUpdated(final int position,
            final Fragment fragment) {
            final Activity activity = getActivity();
            // Primary-item updates pass straight through to the host; they are dropped while the
            // fragment is detached or when the host does not implement the adapter callback.
            if (activity != null && activity instanceof ImagePagerAdapter.Callback) {
                final ImagePagerAdapter.Callback callback =
                    (ImagePagerAdapter.Callback)activity;
                callback.onPrimaryItemUpdated(position, fragment);
            }
        }
    };

    /** progress */
    private ProgressBar mProgress = null;

    /** progress layout */
    private View mProgressLayout = null;

    /** page */
    private CustomViewPager mPager = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created on the main thread during onCreate; it runs the deferred adapter
        // setup and the retried next/prev calls.
        mHandler = new Handler();
    }

    /**
     * 現在のポジションを取得.
     * 
     * @return ポジション
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onActivityCreated reads back, so the shown page survives
        // recreation.
        outState.putInt("mCurrentPosition", mCurrentPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // mPager is already set here because onCreateView runs before this callback.
        mPager.requestFocus();
        // -1 means no saved position. A saved -1, from state saved before the adapter was set,
        // also falls back to the 'position' argument.
        int restore = -1;
        if (savedInstanceState != null) {
            restore = savedInstanceState.getInt("mCurrentPosition");
        }
        mProgressLayout = getView().findViewById(R.id.layout_progress);
        final FrameLayout.LayoutParams params =
            (FrameLayout.LayoutParams)mProgressLayout.getLayoutParams();

        final Resources resources =
            getActivity().getResources();
        // With an overlaid action bar the content starts under the bar, so the overlay's top
        // margin adds the bar height to the usual progress margin.
        if (PreferenceHolder.ACTION_OVERLAY) {
            params.topMargin =
                resources
                    .getDimensionPixelSize(R.dimen.abs__action_bar_default_height)
                    + resources.getDimensionPixelSize(R.dimen.progress_margin);
        } else {
            params.topMargin =
                resources.getDimensionPixelSize(R.dimen.progress_margin);
        }
        mProgressLayout.setLayoutParams(params);

        final int restoredPosition = restore;
        // Adapter setup is posted to run after the current pass. It re-checks the activity and the
        // view because the fragment may have been detached by then.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                final FragmentActivity activity = getActivity();
                final View view = getView();
                if (activity != null && view != null) {
                    final FragmentManager mgr =
                        activity.getSupportFragmentManager();
                    if (activity instanceof PagerActivity) {
                        final PagerActivity act =
                            (PagerActivity)activity;
                        // Only a PagerActivity host supplies the list. With any other host the
                        // pager never gets an adapter, and next/prev keep retrying.
                        mList = act.getDataList();
                        mAdapter =
                            new ImagePagerAdapter(
                                mList, mAdapterCallback, mgr);
                        final Bundle args = getArguments();
                        mPager.setAdapter(mAdapter);
                        // Saved state takes precedence over the 'position' argument, which
                        // defaults to 0. For example, argument 5 with a saved 2 opens page 2.
                        mCurrentPosition = args.getInt("position", 0);
                        if (restoredPosition != -1) {
                            mCurrentPosition = restoredPosition;
                        }
                        // If the list is too short for the chosen position, for example 3 items
                        // and position 3, the host is sent back instead of opening a page.
                        if (mList.size() > mCurrentPosition) {
                            mPager.setCurrentItem(mCurrentPosition, false);
                        } else {
                            act.onBackPressed();
                        }
                    }

                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
        final ViewGroup container, final Bundle savedInstanceState) {
        final View ret = inflater.inflate(R.layout.pager, container, false);

        mPager = (CustomViewPager)ret.findViewById(R.id.pager);
        // An optional 'id' argument replaces the pager's layout id.
        if (getArguments().containsKey("id")) {
            mPager.setId(getArguments().getInt("id"));
        }
        mPager.setClickable(true);
        mPager.setFocusable(true);
        mPager.setOnPageChangeListener(mPageChangeListener);

        // The pager's background comes from the theme's colorBackground attribute.
        final TypedArray ta =
            getActivity().getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.colorBackground});
        ta.getInt(0, 0);
        mPager.setBackgroundDrawable(ta.getDrawable(0));
        ta.recycle();

        mProgress = (ProgressBar)ret.findViewById(R.id.progress);
        mProgressLayout = ret.findViewById(R.id.layout_progress);
        // The overlay background follows the dark or light preference.
        if (PreferenceHolder.IS_DARK) {
            mProgressLayout
                .setBackgroundResource(R.drawable.progress_background_dark);
        } else {
            mProgressLayout
                .setBackgroundResource(R.drawable.progress_background_light);
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void progress(final int position, final int max, final int progress) {
        // Reports for pages other than the current one are ignored.
        if (mCurrentPosition == position) {
            // Showing the bar goes through runOnUiThread, so ProgressVisible can re-check the page
            // and the loaded state; a detached fragment has no activity to run it on.
            final Activity activity = getActivity();
            // A show request is posted only while the bar is not yet visible, so repeated reports
            // do not queue repeated requests.
            if (activity != null && mProgress.getVisibility() != View.VISIBLE) {
                activity.runOnUiThread(
                    new ProgressVisible(position, View.VISIBLE));
            }
            // Max and value are set on every report for the current page, whether or not a show
            // request was just posted.
            mProgress.setMax(max);
            mProgress.setProgress(progress);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loaded(final int position) {
        // A load that finishes on a page that is no longer current leaves the overlay as it is.
        if (mCurrentPosition == position) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Hiding goes through ProgressVisible, which applies GONE whenever the page is still
            // current.
            activity.runOnUiThread(
                new ProgressVisible(position, View.GONE));
            // After the current page finishes loading, the host's options menu is invalidated on
            // the UI thread.
            if (activity instanceof SherlockFragmentActivity) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        final SherlockFragmentActivity act =
                            (SherlockFragmentActivity)activity;
                        act.invalidateOptionsMenu();
                    }
                });
            }
        }
    }

    /**
     * invalidate.
     */
    public void invalidate() {
        // Before the deferred setup has run there is no adapter and nothing to refresh.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * clear.
     */
    public void clear() {
        if (mPager != null) {
            // Detaching the adapter leaves mAdapter and mCurrentPosition unchanged.
            mPager.setAdapter(null);
        }
    }

    /**
     * next viewer.
     */
    public void next() {
        // Until the posted setup creates the adapter, the call is retried every 100 ms on the
        // handler.
        if (mAdapter == null) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    next();
                }
            }, 100);
        } else {
            mCurrentPosition++;
            // Stepping stops at the last page. With 4 pages and position 3, the increment to 4 is
            // undone and the pager stays on 3.
            if (mCurrentPosition >= mAdapter.getCount()) {
                mCurrentPosition--;
            }
            if (mPager != null) {
                mPager.setCurrentItem(mCurrentPosition, true);
            }
        }
    }

    /**
     * prev.
     */
    public void prev() {
        if (mAdapter == null) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    prev();
                }
            }, 100);
        } else {
            // Stepping stops at the first page. From 0 the position drops to -1 and is reset to 0.
            mCurrentPosition--;
            if (mCurrentPosition < 0) {
                mCurrentPosition = 0;
            }
            if (mPager != null) {
                mPager.setCurrentItem(mCurrentPosition, true);
            }
        }
    }

    /**
     * paging enabled.
     * 
     * @param value paging enabled
     */
    public void pagingEnabled(final boolean value) {
        // Ignored until onCreateView has created the pager.
        if (mPager != null) {
            mPager.setPagingEnabled(value);
        }
    }
}
