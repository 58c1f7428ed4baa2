/*
 * Shows one image of a detail pager and runs the toolbar actions for it. Each action looks up the
 * ImageData row again, using the id stored in the arguments by newInstance. Then it starts a
 * loader, an intent or a search. The PagerItemView is created in onCreateView and the fragment
 * registers on the Otto bus there. Bus events that carry this fragment's id update the stored file
 * size, start GIF playback and rebuild the menu. onPrepareOptionsMenu posts the toolbar title and
 * subtitle, and it shows or hides items based on the view's current state.
 */
package com.fenrivik.picfinder.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.ToolbarEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.data.ImageData;
import com.fenrivik.picfinder.models.loader.ExifLoader;
import com.fenrivik.picfinder.models.loader.ShareImageLoader;
import com.fenrivik.picfinder.models.loader.SingleImageDownloader;
import com.fenrivik.picfinder.models.loader.WallpaperLoader;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;
import com.fenrivik.picfinder.models.provider.ImageDataProviderUtil;
import com.fenrivik.picfinder.utils.Utils;
import com.fenrivik.picfinder.views.PagerItemView;
import com.squareup.otto.Subscribe;

public class PagerItemFragment extends BaseFragment {

	/**
	 * Both argument keys are prefixed with the class name, so they cannot clash with other entries
	 * in the Bundle.
	 */
	public static final String KEY_POSITION = PagerItemFragment.class.getName() + ".position";
	public static final String KEY_ID = PagerItemFragment.class.getName() + ".id";

	/**
	 * Set in onCreateView and cleared in onDestroyView. The search methods check it for null
	 * because they can run after the view is gone.
	 */
	private PagerItemView mView = null;

	/**
	 * Reads the row again on every call. If no row matches the id, the result is null and the
	 * action does nothing. The saved search query is passed along with the image URL and its type.
	 */
	private void download() {
		ImageData data = ImageDataProviderUtil.getImageDataById(getContext(), getArguments().getLong(KEY_ID));
		if (null != data) {
			SingleImageDownloader.download(getContext(), data.imgurl, data.ity, SearchSettingsUtils.getQuery(getContext()));
		}
	}

	/**
	 * Flips playback and then invalidates the menu, so onPrepareOptionsMenu switches the GIF item
	 * between the stop and play title and icon.
	 */
	private void gifplay() {
		mView.toggle();
		invalidateOptionsMenu();
	}

	private void info() {
		ImageData data = ImageDataProviderUtil.getImageDataById(getContext(), getArguments().getLong(KEY_ID));
		ExifLoader loader = new ExifLoader();
		loader.execute(Utils.decode(data.imgurl));
	}

	/**
	 * Every action and the event filter read KEY_ID from these arguments, so the id stays
	 * available after the framework recreates the fragment.
	 */
	public static Fragment newInstance(int position, long id) {
		PagerItemFragment fragment = new PagerItemFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_POSITION, position);
		args.putLong(KEY_ID, id);
		fragment.setArguments(args);
		return fragment;
	}

	private void onFail() {
	}

	/**
	 * Formats the byte count with Utils.sizeToString and writes it into the provider row. The menu
	 * is then invalidated, so onPrepareOptionsMenu reads the row again and posts fresh toolbar
	 * text.
	 */
	private void onSizeChanged(long id, int size) {
		String strSize = Utils.sizeToString(size);
		ImageDataProviderUtil.updateFileSize(getContext(), id, strSize);
		invalidateOptionsMenu();
	}

	/**
	 * A successful load can make the large image visible, which enables the share, download and
	 * wallpaper items. An animated GIF that is not already playing starts automatically here.
	 */
	private void onSuccess() {
		invalidateOptionsMenu();
		if (mView.isAnimationGif() && !mView.isPlaying()) {
			gifplay();
		}
	}

	private void setwallpaper() {
		ImageData data = ImageDataProviderUtil.getImageDataById(getContext(), getArguments().getLong(KEY_ID));
		if (null != data) {
			WallpaperLoader.download(getContext(), data.imgurl, data.ity);
		}
	}

	private void shareimage() {
		ImageData data = ImageDataProviderUtil.getImageDataById(getContext(), getArguments().getLong(KEY_ID));
		if (null != data) {
			ShareImageLoader.download(getContext(), data.imgurl, data.ity);
		}
	}

	/**
	 * Shares the decoded page URL (imgrefurl) as plain text. The image URL (imgurl) is not used
	 * here.
	 */
	private void sharelink() {
		ImageData data = ImageDataProviderUtil.getImageDataById(getContext(), getArguments().getLong(KEY_ID));
		if (null != data) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.menu_share_link));
			intent.putExtra(Intent.EXTRA_TEXT, Utils.decode(data.imgrefurl));
			startActivity(intent);
		}
	}

	private void showInBrowser() {
		ImageData data = ImageDataProviderUtil.getImageDataById(getContext(), getArguments().getLong(KEY_ID));
		if (null != data) {
			Uri uri = Uri.parse(Utils.decode(data.imgrefurl));
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call, the framework does not call onCreateOptionsMenu and
		// onPrepareOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_detail, menu);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = (PagerItemView) inflater.inflate(R.layout.fragment_pager_item, container, false);
		// The fragment receives bus events only between this registration and the matching
		// unregister in onDestroyView.
		EventBusHolder.get().register(this);

		mView.initialize(getArguments().getLong(KEY_ID));
		ButterKnife.bind(this, mView);
		return mView;
	}

	@Override
	public void onDestroyView() {
		// Unbinding and unregistering happen before mView is cleared, so no subscriber callback
		// can reach a view that has been released.
		ButterKnife.unbind(this);
		EventBusHolder.get().unregister(this);
		mView = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the ids listed below. Any other id returns false, so normal menu
		// processing continues.
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.action_similar_image:
				searchSimilarImage();
				handled = true;
				break;
			case R.id.action_other_size:
				searchOtherSize();
				handled = true;
				break;

			case R.id.action_browse:
				showInBrowser();
				handled = true;
				break;
			case R.id.action_share_link:
				sharelink();
				handled = true;
				break;
			case R.id.action_share_image:
				shareimage();
				handled = true;
				break;
			case R.id.action_download:
				download();
				handled = true;
				break;
			case R.id.action_wallpaper:
				setwallpaper();
				handled = true;
				break;
			case R.id.action_gif_animation:
				gifplay();
				handled = true;
				break;
			case R.id.action_info:
				info();
				handled = true;
				break;
		}
		return handled;
	}

	@Subscribe
	public void onPagerItemEvent(PagerItemView.PagerItemEvent ev) {
		// Every pager item listens on the same bus. Events are handled only when their id equals
		// this fragment's argument id.
		if (getArguments().getLong(KEY_ID) == ev.id) {
			switch (ev.type) {
				case Success:
					onSuccess();
					break;
				case Fail:
					onFail();
					break;
				case FileSize:
					onSizeChanged(ev.id, ev.size);
					break;
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_apps_rate).setVisible(false);
		menu.findItem(R.id.action_apps_more).setVisible(false);
		menu.findItem(R.id.action_apps_license).setVisible(false);
		ImageData data = ImageDataProviderUtil.getImageDataById(getContext(), getArguments().getLong(KEY_ID));
		if (data != null) {
			// The subtitle joins the non-null fields with " - ". Example: usg "a", os "b", ity
			// "jpg" gives "a - b - JPG ", and the line below adds "- " plus the cite text to give
			// "a - b - JPG - cite". When all three fields are null, the result is " - cite".
			StringBuilder sb = new StringBuilder();
			if (data.usg != null) {
				sb.append(data.usg);
			}
			if (data.os != null) {
				if (sb.length() > 0) {
					sb.append(" - ");
				}
				sb.append(data.os);
			}
			if (data.ity != null && data.ity.trim().length() > 0) {
				if (sb.length() > 0) {
					sb.append(" - ");
				}
				sb.append(data.ity.toUpperCase());
			}
			sb.append(" ");

			String title = data.title;
			String subTitle = sb.toString() + "- " + Html.fromHtml(data.cite);
			EventBusHolder.get().post(new ToolbarEvent(title, subTitle));
		}
		if (mView.isLargeImageVisible()) {
			menu.findItem(R.id.action_info).setVisible(true);
		} else {
			menu.findItem(R.id.action_info).setVisible(false);
		}
		if (mView.isAnimationGif()) {
			menu.findItem(R.id.action_gif_animation).setVisible(true);
			if (mView.isPlaying()) {
				MenuItem item = menu.findItem(R.id.action_gif_animation);
				item.setTitle(R.string.menu_stop);
				item.setIcon(R.drawable.ic_menu_pause_white);
			} else {
				MenuItem item = menu.findItem(R.id.action_gif_animation);
				item.setTitle(R.string.menu_play);
				item.setIcon(R.drawable.ic_menu_play_white);
			}
		} else {
			menu.findItem(R.id.action_gif_animation).setVisible(false);
		}
		// Share image, download and wallpaper need the large image to be loaded, so they follow
		// isLargeImageVisible.
		boolean enabled = mView.isLargeImageVisible();
		menu.findItem(R.id.action_share_image).setVisible(enabled);
		menu.findItem(R.id.action_download).setVisible(enabled);
		menu.findItem(R.id.action_wallpaper).setVisible(enabled);

		menu.findItem(R.id.action_info).setVisible(false);
	}

	public void searchOtherSize() {
		if (mView != null) {
			mView.searchOtherSize();
		}
		// After the view starts the search, the detail pager is left by popping the back stack of
		// the parent fragment's manager. This needs a parent fragment.
		getParentFragment().getFragmentManager().popBackStack();
	}

	public void searchSimilarImage() {
		if (mView != null) {
			mView.searchSimilarImage();
		}
		getParentFragment().getFragmentManager().popBackStack();
	}
}
