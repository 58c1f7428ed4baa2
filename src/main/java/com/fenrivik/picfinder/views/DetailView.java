/*
 * Hosts a swipeable pager of search-result images read from the provider, with one fragment page
 * per item. initialize must run after inflation and before update or a page move from nextPage,
 * since it creates the list and adapter they use. Every touch is fed to a gesture detector before
 * normal dispatch, so a single tap posts a tap event while swipes still page. Selecting the last
 * page posts an update-check event.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.app.fragments.PagerItemFragment;
import com.fenrivik.picfinder.common.events.CheckUpdateEvent;
import com.fenrivik.picfinder.common.events.DetailTapEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.data.ImageData;
import com.fenrivik.picfinder.models.provider.ImageDataProviderUtil;

import java.util.List;

/**
 * DetailActiviyのメインビュー
 */
public class DetailView extends FrameLayout
{
    private PagerAdapter mAdapter = null;
    private GestureDetectorCompat mDetecor = null;
    /**
     * The same list object is handed to the adapter, so update can refill it in place and the
     * adapter sees the new items.
     */
    private List<ImageData> mList = null;

    @BindView(R.id.frame_pager)
    ViewPager mViewPager = null;

    private Unbinder unbinder = null;

    public DetailView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        unbinder = ButterKnife.bind(this);
        mDetecor = new GestureDetectorCompat(getContext(), mListener);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev)
    {
        // The detector's return value is ignored, so every event still goes through normal
        // dispatch to the pager.
        mDetecor.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void initialize(final FragmentManager fm, int position)
    {
        mList = ImageDataProviderUtil.getSearchResult(getContext());
        mAdapter = new PagerAdapter(fm, mList);
        mViewPager.setAdapter(mAdapter);
        // The page listener is attached before setCurrentItem, so jumping to a non-zero start
        // position can already fire onPageSelected and, on the last item, a CheckUpdateEvent.
        mViewPager.addOnPageChangeListener(mPageListener);
        mViewPager.setCurrentItem(position);
    }

    /**
     * イメージ追加時などの更新
     */
    public void update()
    {
        // Clearing and refilling keeps the list object the adapter holds; notifyDataSetChanged is
        // what makes the pager add pages for new items.
        mList.clear();
        mList.addAll(ImageDataProviderUtil.getSearchResult(getContext()));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 次のページに遷移する
     * 最後のページからは、最初のページに遷移する
     */
    public void nextPage()
    {
        if (mAdapter != null) {
            int nextPage = mAdapter.getNextPage();
            // Wrapping back to page 0 uses the one-argument setCurrentItem, while every other move
            // asks for a smooth scroll.
            if (nextPage == 0) {
                mViewPager.setCurrentItem(nextPage);
            } else {
                mViewPager.setCurrentItem(nextPage, true);
            }
        }
    }

    /**
     * 左右にスワイプするためのViewPager
     */
    private static class PagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Position of the page last made primary; it stays -1 until the pager reports one, so
         * getNextPage then returns 0.
         */
        private int mLastPosition = -1;
        private List<ImageData> mList = null;

        public PagerAdapter(final FragmentManager fm, final List<ImageData> dataList)
        {
            super(fm);
            mList = dataList;
        }

        @Override
        public Fragment getItem(final int position)
        {
            // Each page gets both its position and the item stored at that position in the shared
            // list.
            return PagerItemFragment.newInstance(position, mList.get(position));
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, final Object object)
        {
            super.setPrimaryItem(container, position, object);
            // Tracks the page the pager currently shows, which getNextPage uses as its base.
            if (mLastPosition != position) {
                mLastPosition = position;
            }
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object)
        {
            super.destroyItem(container, position, object);
        }

        public int getNextPage()
        {
            // E.g. with 3 items, last 0 gives 1, last 2 gives 3 which is >= 3 so 0; with no items
            // it also returns 0.
            int next = mLastPosition + 1;
            if (next >= getCount()) {
                return 0;
            }
            return next;
        }
    }

    /**
     * 最後のページに来たら更新確認の通知を送る
     */
    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(final int position)
        {
            // Fires only for the final page, e.g. position 9 when there are 10 items.
            if (position + 1 == mAdapter.getCount()) {
                EventBusHolder.get().post(new CheckUpdateEvent());
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state)
        {
        }
    };

    /**
     * タップイベント
     */
    GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // A single tap is confirmed only after the double-tap timeout passes, so a double tap
            // does not post this event.
            EventBusHolder.get().post(new DetailTapEvent());
            return super.onSingleTapConfirmed(e);
        }
    };
}
