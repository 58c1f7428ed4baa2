/*
 * Displays one image of the list held by PagerActivity, selected by its position, first as a
 * thumbnail and then as the original in a zoomable view. Once the activity exists, the fragment
 * asks the activity's LazyImageLoader to load the image, and mCallback receives the results.
 * Bitmaps are posted to the UI thread through Display. Progress and completion go to the fragment
 * tagged "pager" when it implements Callback. mIsViewVisible links the two: it lets the loader
 * cancel and stops posting once the view is destroyed.
 */
package com.fenrivik.picfinder.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.lazy.LazyImageLoader;
import com.fenrivik.picfinder.lazy.Utils;
import com.fenrivik.picfinder.view.ZoomableImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import org.apache.http.StatusLine;

public class ImageViewFragment extends SherlockFragment {

	private boolean mIsViewVisible = false;

	/**
	 * -1 means no position argument was given; onCreateView then leaves the image view's position
	 * unset.
	 */
	private int mPosition = -1;

	public static ImageViewFragment newInstance(int position) {
		ImageViewFragment f = new ImageViewFragment();

		Bundle args = new Bundle();
		args.putInt("position", position);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mPosition = args.getInt("position", -1);
			View view = getView();
			if (view != null) {
				ZoomableImageView image = (ZoomableImageView) view.findViewById(R.id.image);
				image.setPosition(mPosition);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Turned on as soon as the view exists and off in onDestroyView; isCanceled and Display
		// both read it.
		mIsViewVisible = true;
		View view = inflater.inflate(R.layout.pager_item, container, false);
		if (mPosition != -1) {
			ZoomableImageView image = (ZoomableImageView) view.findViewById(R.id.image);
			image.setPosition(mPosition);
		}
		return view;
	}

	private boolean mIsOriginalVisible = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		mIsOriginalVisible = false;
		Activity act = getActivity();
		if (act instanceof PagerActivity) {
			PagerActivity main = (PagerActivity) act;
			// The screen size is passed as the target size for decoding.
			int width = main.getWindowManager().getDefaultDisplay().getWidth();
			int height = main.getWindowManager().getDefaultDisplay().getHeight();

			LazyImageLoader loader = main.getLazyLoader();

			// mPosition must be a valid index into the activity's list, since get is called with
			// it directly.
			ImageData data = main.getDataList().get(mPosition);
			if (data != null) {
				loader.display(data, width, height, mCallback);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.string.menu_info:
			Activity act = getActivity();
			if (act instanceof PagerActivity) {
				PagerActivity main = (PagerActivity) act;
				ImageData data = main.getDataList().get(mPosition);
				// The info screen reads EXIF from the cached file that belongs to the image's
				// tbnid.
				String fileName = main.getCacheFileName(data.tbnid);
				Intent intent = new Intent(main, InfoActivity.class);
				intent.putExtra("fileName", fileName);
				getActivity().startActivity(intent);
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mIsViewVisible = false;
		View view = getView();
		if (view != null) {
			// Clearing the thumbnail drawable drops the view's reference to its bitmap.
			ImageView image = (ImageView) view.findViewById(R.id.image_thumb);
			image.setImageDrawable(null);
		}
	}

	private int mLength = 0;

	private Utils.DownloadCallback mCallback = new Utils.DownloadCallback() {

		@Override
		public void loadFinish() {
		}

		@Override
		public boolean isCanceled() {
			// Once the view is destroyed, the loader sees the download as canceled.
			return !mIsViewVisible;
		}

		@Override
		public void length(int length) {
			// A reported length of 0 is ignored, so a previously known total stays in use for
			// progress.
			if (length != 0) {
				mLength = length;
			}
		}

		@Override
		public void progress(int progress) {
			Callback t = getCallback();
			if (t != null) {
				t.progress(mPosition, mLength, progress);
			}
		}

		@Override
		public void canceled() {
			Callback t = getCallback();
			if (t != null) {
				// A canceled load is reported as loaded, so the pager can stop showing progress
				// for this position.
				t.loaded(mPosition);
			}
		}

		@Override
		public void setImageBitmap(Bitmap bitmap, boolean isOriginal) {
			// The bitmap is posted to the UI thread, while the original-visible flag and loaded
			// callback run right here on the calling thread.
			if (mIsViewVisible) {
				Activity act = getActivity();
				act.runOnUiThread(new Display(bitmap, isOriginal));
				if (isOriginal) {
					mIsOriginalVisible = true;
					Callback t = getCallback();
					if (t != null) {
						t.loaded(mPosition);
					}
				}
			}
		}

		@Override
		public void setImageResource(int resid) {
		}

		@Override
		public void setHttpStatus(StatusLine status) {
			Activity activity = getActivity();
			if (activity instanceof PagerActivity) {
				PagerActivity main = (PagerActivity) activity;
				ImageData data = main.getDataList().get(mPosition);

				if (data != null) {
					data.httpStatus = status;
				}
			}
		}
	};

	/**
	 * Applies a bitmap on the UI thread. An original goes to the zoomable view and hides the
	 * thumbnail; a thumbnail is shown centred and hides the zoomable view.
	 */
	class Display implements Runnable {

		private Bitmap mBitmap = null;
		private boolean mIsOriginal = false;

		public Display(Bitmap bitmap, boolean isOriginal) {
			mBitmap = bitmap;
			mIsOriginal = isOriginal;
		}

		@Override
		public void run() {
			// Checked again because the view may be destroyed between posting and running, and
			// getView would then return null.
			if (mIsViewVisible) {
				ZoomableImageView image = (ZoomableImageView) getView().findViewById(R.id.image);
				ImageView imageThumb = (ImageView) getView().findViewById(R.id.image_thumb);

				if (mIsOriginal) {
					Activity act = getActivity();
					if (act instanceof PagerActivity) {
						PagerActivity main = (PagerActivity) act;
						ImageData data = main.getDataList().get(mPosition);
						image.setImageBitmap(mBitmap);
						image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
						// Rebuilding the options menu lets it reflect that the original is now
						// visible.
						main.invalidateOptionsMenu();
					}
					image.setVisibility(View.VISIBLE);
					imageThumb.setVisibility(View.GONE);
				} else {
					imageThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imageThumb.setImageBitmap(mBitmap);
					image.setVisibility(View.GONE);
					imageThumb.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	public boolean isOriginalVisible() {
		return mIsOriginalVisible;
	}

	public interface Callback {

		void loaded(int postion);

		void progress(int position, int length, int current);
	}

	private Callback getCallback() {
		// Returns null when no fragment has the "pager" tag or it does not implement Callback, so
		// callers must check.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag("pager");
		if (f != null && f instanceof Callback) {
			return (Callback) f;
		}
		return null;
	}
}
