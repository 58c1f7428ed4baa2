package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging can be switched off, for example while the image is zoomed.
 */
public class CustomViewPager extends ViewPager {
	private boolean mPagerEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While paging is disabled, touches are neither consumed nor intercepted.
		return mPagerEnabled ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mPagerEnabled ? super.onInterceptTouchEvent(ev) : false;
	}

	public void setPagingEnabled(boolean enabled) {
		mPagerEnabled = enabled;
	}
}
