/*
 * Shows a banner ad centred at the bottom of the layout_adview frame and swaps in a fresh one
 * every minute. showAds builds and loads a view. When an ad arrives, the listener removes any
 * previous banner kept from a refresh and schedules the next refresh through the handler. A failed
 * load drops the view and calls showAds again. Pausing cancels the pending refresh, resuming
 * reschedules it, and destroying releases both views.
 */
package com.fenrivik.picfinder.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.doubleclick.DfpAdView;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.lazy.Utils;
import android.support.v4.app.ActionBarDrawerToggle;

public class AbstractAdActivity extends SherlockFragmentActivity {

	private static final int CODE = 2001;
	/**
	 * Refresh interval in milliseconds: 1000 × 60 = 60000, one minute.
	 */
	private static final long DELAY = 1000L * 60L;

	private DfpAdView mAdView = null;

	/**
	 * Banner left on screen during a refresh so the slot is not empty while its replacement loads;
	 * onReceiveAd removes it.
	 */
	private DfpAdView mOldAdView = null;

	/**
	 * Set by onPause and never cleared, so it only separates a first resume from a later one.
	 */
	private boolean mPause = false;

	private DrawerLayout mDrawerLayout = null;
	private ActionBarDrawerToggle mToggle = null;

	private AdListener mListener = new AdListener() {
		
		@Override
		public void onReceiveAd(Ad ad) {
			if (mOldAdView != null) {
				FrameLayout layout = (FrameLayout) findViewById(R.id.layout_adview);
				mOldAdView.destroy();
				layout.removeView(mOldAdView);
				mOldAdView = null;
			}
			// Clearing before sending keeps at most one refresh message queued, even if ads arrive
			// back to back.
			mHandler.removeMessages(CODE);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(CODE), DELAY);
		}

		@Override
		public void onPresentScreen(Ad ad) {
		}

		@Override
		public void onLeaveApplication(Ad ad) {
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			// A failed view is torn down and a new one requested straight away, so a run of
			// failures means a run of new requests with no delay between them.
			FrameLayout layout = (FrameLayout) findViewById(R.id.layout_adview);
			mAdView.destroy();
			layout.removeView(mAdView);
			mAdView = null;
			showAds();
		}

		@Override
		public void onDismissScreen(Ad ad) {	
		}
		
	};

	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// The superclass call runs any message callback or handleMessage first; the switch
			// then reacts to the refresh code.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case CODE:
				refresh();
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume no refresh is scheduled; the first one comes from onReceiveAd once
		// an ad loads.
		if (mPause) {
			mHandler.removeMessages(CODE);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(CODE), DELAY);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPause = true;
		mHandler.removeMessages(CODE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
		if (mOldAdView != null) {
			mOldAdView.destroy();
			mOldAdView = null;
		}
	}

	public void showAds() {
		// Locks the activity instance so that showAds and hideAds, which both guard mAdView this
		// way, do not run into each other.
		synchronized (this) {
			// Does nothing while a view exists, so repeated calls never stack banners.
			if (mAdView == null) {
				mAdView = Utils.createAdView(this);
				mAdView.setAdListener(mListener);
				FrameLayout layout = (FrameLayout) findViewById(R.id.layout_adview);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
				layout.addView(mAdView, params);
				mAdView.loadAd(Utils.createAdRequest());
			}
		}
	}

	public void hideAds() {
		synchronized (this) {
			// Clears both the live banner and any old one left from a refresh, so the frame ends
			// up with no ad views.
			FrameLayout layout = (FrameLayout) findViewById(R.id.layout_adview);
			if (mAdView != null) {
				mAdView.destroy();
				layout.removeView(mAdView);
				mAdView = null;
			}
			if (mOldAdView != null) {
				mOldAdView.destroy();
				layout.removeView(mOldAdView);
				mOldAdView = null;
			}
		}
	}

	/**
	 * Does nothing when no banner is shown, so a hidden ad is not brought back by the timer.
	 */
	public void refresh() {
		if (mAdView != null) {
			mOldAdView = mAdView;
			// Detaching the listener keeps late callbacks from the old view from touching mAdView
			// or rescheduling the timer.
			mOldAdView.setAdListener(null);
			mAdView = null;
			showAds();
		}
	}

	public boolean isAdsVisible() {
		return mAdView != null;
	}

	private LinearLayout mNavigationView = null;

	/**
	 * Builds a vertical list of two groups, similar-image choices and search settings. Each group
	 * or item view takes the id of the string resource that labels it.
	 */
	private void createNavigationView() {
		mNavigationView = new LinearLayout(this);
		mNavigationView.setOrientation(LinearLayout.VERTICAL);
		
		LayoutInflater inf = LayoutInflater.from(this);
		View sim = inf.inflate(R.layout.navigation_group, null);
		sim.setId(R.string.menu_similar_image);

		TextView simTitle = (TextView) sim.findViewById(R.id.text_nav_group_title);
		simTitle.setText(R.string.menu_similar_image);

		mNavigationView.addView(sim);

		LinearLayout simContent = (LinearLayout) sim.findViewById(R.id.layout_nav_content);

		View sim1 = LayoutInflater.from(this).inflate(R.layout.navigation_item, null);
		sim1.setId(R.string.menu_all_image);
		TextView simTitle1 = (TextView) sim1.findViewById(R.id.text_menu_title);
		simTitle1.setText(R.string.menu_all_image);

		simContent.addView(sim1);

		View sim2 = LayoutInflater.from(this).inflate(R.layout.navigation_item, null);
		sim2.setId(R.string.menu_visually_similar);
		TextView simTitle2 = (TextView) sim2.findViewById(R.id.text_menu_title);
		simTitle2.setText(R.string.menu_visually_similar);

		simContent.addView(sim2);

		View sim3 = LayoutInflater.from(this).inflate(R.layout.navigation_item, null);
		sim3.setId(R.string.menu_more_size);
		TextView simTitle3 = (TextView) sim3.findViewById(R.id.text_menu_title);
		simTitle3.setText(R.string.menu_more_size);

		simContent.addView(sim3);

		View query = inf.inflate(R.layout.navigation_group, null);
		query.setId(R.string.search_settings);

		TextView queryTitle = (TextView) query.findViewById(R.id.text_nav_group_title);
		queryTitle.setText(R.string.search_settings);

		mNavigationView.addView(query);

		LinearLayout queryContent = (LinearLayout) query.findViewById(R.id.layout_nav_content);

		View query1 = LayoutInflater.from(this).inflate(R.layout.navigation_item, null);
		query1.setId(R.string.settings_reset);
		TextView queryTitle1 = (TextView) query1.findViewById(R.id.text_menu_title);
		queryTitle1.setText(R.string.settings_reset);

		queryContent.addView(query1);
	}
}
