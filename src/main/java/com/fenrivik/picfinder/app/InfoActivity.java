/*
 * Shows the EXIF fields of a cached image file as a titled dialog-style list. onCreate reads the
 * file name from the intent and starts loader 1. ExifLoader reads the tags in EXIF_TAGS on a
 * background thread into a Bundle. onLoadFinished hides the spinner and adds one row per tag with
 * a usable value. The activity closes if reading fails or the loader is reset.
 */
package com.fenrivik.picfinder.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.util.PreferenceHolder;
import com.fenrivik.picfinder.util.StringUtil;

public class InfoActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Bundle> {

	/**
	 * Fixes which tags are read and the order their rows appear in.
	 */
	@SuppressLint("InlinedApi")
	public static final String[] EXIF_TAGS = new String[] {
		ExifInterface.TAG_DATETIME,
		ExifInterface.TAG_IMAGE_WIDTH,
		ExifInterface.TAG_IMAGE_LENGTH,
		ExifInterface.TAG_MAKE,
		ExifInterface.TAG_MODEL,
		ExifInterface.TAG_FLASH,
		ExifInterface.TAG_FOCAL_LENGTH,
		ExifInterface.TAG_EXPOSURE_TIME,
		ExifInterface.TAG_F_NUMBER,
		ExifInterface.TAG_ISO,
		ExifInterface.TAG_WHITE_BALANCE
	};

	private View mCircleProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is built with the dialog theme.
		setTheme(PreferenceHolder.DIALOG_THEME);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info);
		setTitle(R.string.menu_info);

		FrameLayout layout = (FrameLayout) findViewById(R.id.layout_progress);
		mCircleProgress = new IcsProgressBar(this, null, 0, R.style.Widget_Sherlock_ProgressBar);
		mCircleProgress.setVisibility(View.GONE);
		layout.addView(mCircleProgress);

		Intent intent = getIntent();
		if (intent != null) {
			String fileName = intent.getStringExtra("fileName");
			if (fileName != null) {
				LoaderManager manager = getSupportLoaderManager();
				Bundle args = new Bundle();
				args.putString("fileName", fileName);

				manager.initLoader(1, args, this);
			}
		}
	}

	@Override
	public Loader<Bundle> onCreateLoader(int id, Bundle args) {
		// The spinner shows only while a loader is being created; onLoadFinished hides it again.
		mCircleProgress.setVisibility(View.VISIBLE);
		String fileName = args.getString("fileName");
		return new ExifLoader(this.getApplication(), fileName);
	}

	@Override
	public void onLoadFinished(Loader<Bundle> loader, Bundle data) {
		if (data == null) {
			// Null means ExifInterface failed to read the file, so the screen closes instead of
			// showing an empty list.
			finish();
		} else {
			mCircleProgress.setVisibility(View.GONE);
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_info);
			layout.removeAllViews();
			Resources r = getResources();
			for (String tag : EXIF_TAGS) {
				String value = data.getString(tag);
				if (StringUtil.isEmpty(value)) {
					continue;
				} else if (value.equals("-1")) {
					continue;
				}
				View item = LayoutInflater.from(this).inflate(R.layout.info_item, layout, false);
				TextView t = (TextView) item.findViewById(R.id.text_tag);
				TextView v = (TextView) item.findViewById(R.id.text_value);
					// A tag's label comes from a string resource whose name equals the tag
					// constant; if none exists the raw tag is shown.
					int id = r.getIdentifier(tag, "string", getPackageName());
					if (id > 0) {
						t.setText(id);
					} else {
						t.setText(tag);
					}
				v.setText(value);
				layout.addView(item);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Bundle> loader) {
		finish();
	}

	private static class ExifLoader extends AsyncTaskLoader<Bundle> {

		private String mFileName = null;

		public ExifLoader(Context context, String fileName) {
			super(context);
			mFileName = fileName;
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// Forces a fresh read each time the loader starts, since no earlier result is kept.
			forceLoad();
		}

		@Override
		public Bundle loadInBackground() {
			try {
				Bundle bundle = new Bundle();
				ExifInterface inf = new ExifInterface(mFileName);
				for (String tag : EXIF_TAGS) {
					bundle.putString(tag, inf.getAttribute(tag));
				}
				return bundle;
			} catch (Exception e) {
				return null;
			}
		}
	}
}
