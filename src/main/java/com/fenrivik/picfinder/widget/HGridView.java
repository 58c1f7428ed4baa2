/*
 * Lays out adapter items in a grid that scrolls sideways and handles touch on it. Layout happens
 * in fill(), which runs from onLayout and on every scroll step. It clamps the scroll, finds the
 * positions of the columns in view, moves children outside them into mScrap and gets views for
 * missing positions from the adapter. It then sizes each child as a square cell and reports the
 * scroll. Touch events go to a GestureDetector whose listener drags, flings through a Scroller
 * driven by computeScroll, marks the pressed cell and clicks. Any adapter change drops all
 * children so that the next layout rebuilds them.
 */
package com.fenrivik.picfinder.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A grid that scrolls sideways: the adapter's items fill the given number of rows column by column
 * (position p in column p / rows, row p % rows), each cell as wide as it is high. Only the columns
 * in view have child views; the others' views are kept for reuse.
 */
public class HGridView extends HAbsListView {
	/**
	 * The state given to the selector when it draws behind the pressed cell.
	 */
	private static final int[] PRESSED_STATE = { android.R.attr.state_pressed };

	private ListAdapter mAdapter = null;
	private int mNumRows = 1;
	/**
	 * Only CENTER_VERTICAL among the vertical bits is acted on; any other value places the cells
	 * at the top padding.
	 */
	private int mGravity = Gravity.LEFT;
	private Drawable mSelector = null;
	/** The position of the first child. */
	private int mFirstPosition = 0;
	/**
	 * An adapter position, not a child index; -1 means no cell is pressed.
	 */
	private int mPressedPosition = -1;
	/**
	 * Set by the first scroll of a drag and cleared on up or cancel. While it is set,
	 * onInterceptTouchEvent takes the events from the children and computeScroll does not report
	 * idle.
	 */
	private boolean mDragging = false;
	/**
	 * Detached child views kept for the adapter to reuse as convertView.
	 */
	private final ArrayList<View> mScrap = new ArrayList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;

	/**
	 * Both kinds of change drop all children, so positions and counts are worked out again on the
	 * next layout.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateViews();
		}

		@Override
		public void onInvalidated() {
			invalidateViews();
		}
	};

	public HGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureListener());
		setWillNotDraw(false);
	}

	/**
	 * The number of rows: the columns of a vertical grid become the rows of this one.
	 */
	public void setNumColumns(int numRows) {
		// Values below 1 become 1, which keeps the divisions by the row count in the cell and
		// column math valid.
		mNumRows = Math.max(1, numRows);
		invalidateViews();
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
		requestLayout();
	}

	public void setSelector(int resId) {
		if (mSelector != null) {
			mSelector.setCallback(null);
		}
		// The old selector's callback is cleared so that it no longer invalidates this view.
		mSelector = getResources().getDrawable(resId);
		mSelector.setCallback(this);
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Without this, invalidations from the selector would not redraw the grid.
		return who == mSelector || super.verifyDrawable(who);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so that its changes no longer relayout this grid.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Any running fling is stopped and the grid goes back to the start; the layout requested
		// below fills the new content.
		mScroller.forceFinished(true);
		super.scrollTo(0, 0);
		invalidateViews();
	}

	@Override
	public void invalidateViews() {
		// Children go to the scrap before removal so that their views are reused when the grid is
		// filled again.
		for (int i = 0; i < getChildCount(); i++) {
			mScrap.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	protected int getVisibleCount() {
		return getChildCount();
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private int getCellSize() {
		// Inner height divided by the rows, at least 1: for example, a height of 300 with no
		// padding and 3 rows gives cells of 100.
		return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / mNumRows);
	}

	private int getContentWidth() {
		// The column count is rounded up: 10 items in 3 rows make 4 columns, which at a cell size
		// of 100 gives 400.
		return (getCount() + mNumRows - 1) / mNumRows * getCellSize();
	}

	private int getMaxScrollX() {
		// For example, content of 400 in a width of 250 with no padding can scroll up to 150; it
		// never goes below 0.
		return Math.max(0, getContentWidth() + getPaddingLeft() + getPaddingRight() - getWidth());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The grid takes the size its parent offers; the children do not change it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		fill();
	}

	/**
	 * Makes the children those of the columns in view, lays them out and reports the scroll.
	 */
	private void fill() {
		// Clamping is needed when the content has shrunk, for example after fewer items or a
		// taller view.
		if (getScrollX() > getMaxScrollX()) {
			super.scrollTo(getMaxScrollX(), 0);
		}
		final int cell = getCellSize();
		final int count = getCount();
		int first = 0;
		int end = 0;
		if (getWidth() > 0 && count > 0) {
			// First column in view times rows: a scrollX of 150 with a cell size of 100 gives
			// column 1, so the first position is 3 when there are 3 rows.
			first = Math.min(count, Math.max(0, (getScrollX() - getPaddingLeft()) / cell) * mNumRows);
			// One past the last column in view, times rows, capped at count: (150 + 250 - 1) / 100
			// + 1 = 4 columns gives 12, capped to 10 when there are 10 items.
			end = Math.min(count, ((getScrollX() + getWidth() - getPaddingLeft() - 1) / cell + 1) * mNumRows);
		}
		// Leading children before the first position are dropped, and mFirstPosition moves up once
		// for each of them.
		while (getChildCount() > 0 && mFirstPosition < first) {
			recycle(0);
			mFirstPosition++;
		}
		// Trailing children at or past the end position are dropped.
		while (getChildCount() > 0 && mFirstPosition + getChildCount() > end) {
			recycle(getChildCount() - 1);
		}
		// With no children left, filling starts at the new first position.
		if (getChildCount() == 0) {
			mFirstPosition = first;
		}
		// Views are added at index 0 while mFirstPosition moves down, so child i is always at
		// position mFirstPosition + i.
		while (mFirstPosition > first) {
			addViewInLayout(obtainView(--mFirstPosition), 0, null, true);
		}
		while (mFirstPosition + getChildCount() < end) {
			addViewInLayout(obtainView(mFirstPosition + getChildCount()), -1, null, true);
		}

		int top = getPaddingTop();
		// This splits the height left over by the integer division: a height of 302 with 3 rows of
		// 100 moves the top down by 1.
		if ((mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
			top += (getHeight() - getPaddingTop() - getPaddingBottom() - cell * mNumRows) / 2;
		}
		final int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			final int position = mFirstPosition + i;
			// The column is position / rows and the row is position % rows: position 7 with 3 rows
			// and cells of 100 sits at left 200 and y 100, plus padding.
			final int left = getPaddingLeft() + position / mNumRows * cell;
			final int y = top + position % mNumRows * cell;
			final View child = getChildAt(i);
			child.measure(spec, spec);
			child.layout(left, y, left + cell, y + cell);
		}
		// The listener is told after every fill, which includes each scroll step.
		invokeOnScroll();
	}

	private void recycle(int index) {
		mScrap.add(getChildAt(index));
		removeViewsInLayout(index, 1);
	}

	private View obtainView(int position) {
		// The view taken from the scrap is the last one added.
		final View scrap = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
		final View view = mAdapter.getView(position, scrap, this);
		// If the adapter built a new view instead, the unused scrap view goes back to the scrap.
		if (scrap != null && view != scrap) {
			mScrap.add(scrap);
		}
		// addViewInLayout needs layout params, so default ones are given to views that have none.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(generateDefaultLayoutParams());
		}
		return view;
	}

	/**
	 * Moves the grid to x, kept within its content.
	 */
	private void scrollToX(int x) {
		// This clamps flings and drags to 0..max; an unchanged position skips the refill.
		x = Math.max(0, Math.min(x, getMaxScrollX()));
		if (x != getScrollX()) {
			super.scrollTo(x, 0);
			fill();
			awakenScrollBars();
		}
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, the grid steps to its current x and asks for another frame;
		// once it has stopped and no finger is dragging, idle is reported.
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			postInvalidate();
		} else if (!mDragging) {
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// The scrollbar range is the whole content plus padding, its extent is the view width and
		// its offset is scrollX.
		return getContentWidth() + getPaddingLeft() + getPaddingRight();
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return getScrollX();
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return getWidth();
	}

	/**
	 * The position of the item at the point (in view coordinates), or -1.
	 */
	private int pointToPosition(float x, float y) {
		// Children are laid out in content coordinates, so the scroll is added to the touch point
		// before testing.
		final int cx = (int) x + getScrollX();
		final int cy = (int) y + getScrollY();
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (cx >= child.getLeft() && cx < child.getRight() && cy >= child.getTop() && cy < child.getBottom()) {
				return mFirstPosition + i;
			}
		}
		return -1;
	}

	private void setPressedPosition(int position) {
		mPressedPosition = position;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A pressed position whose column has scrolled out of view has no child, so no highlight
		// is drawn.
		final int index = mPressedPosition - mFirstPosition;
		if (mSelector != null && index >= 0 && index < getChildCount()) {
			final View child = getChildAt(index);
			mSelector.setState(PRESSED_STATE);
			mSelector.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			// The selector is drawn before the children, so it shows behind them.
			mSelector.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Gestures are read from the whole stream, whichever view the events go to.
		mGestureDetector.onTouchEvent(ev);
		// The detector has already run, so a fling begun on this up has started the scroller, and
		// idle is then left to computeScroll.
		final int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDragging = false;
			setPressedPosition(-1);
			if (mScroller.isFinished()) {
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once dragging starts, the children stop receiving the rest of the gesture.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consuming events while enabled keeps the rest of a gesture coming to this view when no
		// child takes the down.
		return isEnabled();
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any fling in progress.
			mScroller.forceFinished(true);
			setPressedPosition(pointToPosition(e.getX(), e.getY()));
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			final int position = pointToPosition(e.getX(), e.getY());
			if (position >= 0) {
				// The child index is the position minus mFirstPosition.
				performItemClick(getChildAt(position - mFirstPosition), position, mAdapter.getItemId(position));
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			final int position = pointToPosition(e.getX(), e.getY());
			// The press highlight is cleared first; haptic feedback follows only when the listener
			// returns true.
			setPressedPosition(-1);
			if (position >= 0 && performItemLongClick(getChildAt(position - mFirstPosition),
					position, mAdapter.getItemId(position))) {
				performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			mDragging = true;
			setPressedPosition(-1);
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			// distanceX is positive when the finger moves left, which moves the content
			// right-to-left.
			scrollToX(getScrollX() + (int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward finger gives a negative velocity but
			// should increase scrollX; the scroll is bounded to 0..max.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
			postInvalidate();
			return true;
		}
	}
}
