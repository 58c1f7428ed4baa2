/*
 * Shows one search-result image as a full-screen pager page and runs the detail menu's actions on
 * it. newInstance packs an ImageData's fields into arguments; onCreateView copies them into
 * fields, inflates a PagerItemView and registers on the event bus. The view reports load success,
 * failure and file size back through onPagerItemEvent, filtered by page position.
 * onPrepareOptionsMenu posts the toolbar text and shows actions according to the view's state.
 * Download, wallpaper and share-image either write to a configured folder or open a
 * create-document picker, whose result onActivityResult hands to the matching loader.
 */
package com.fenrivik.picfinder.app.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.fenrivik.picfinder.MainActivity;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.ToolbarEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.data.ImageData;
import com.fenrivik.picfinder.models.loader.ExifLoader;
import com.fenrivik.picfinder.models.loader.ShareImageLoader;
import com.fenrivik.picfinder.models.loader.SingleImageDownloader;
import com.fenrivik.picfinder.models.loader.WallpaperLoader;
import com.fenrivik.picfinder.models.prefs.AppSettingsUtils;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;
import com.fenrivik.picfinder.models.provider.ImageDataProviderUtil;
import com.fenrivik.picfinder.utils.AnalyticsHelper;
import com.fenrivik.picfinder.utils.FragmentUtils;
import com.fenrivik.picfinder.utils.PermissionUtil;
import com.fenrivik.picfinder.utils.StorageUtils;
import com.fenrivik.picfinder.utils.StringUtil;
import com.fenrivik.picfinder.utils.Utils;
import com.fenrivik.picfinder.views.PagerItemView;
import com.squareup.otto.Subscribe;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 写真ページャーアイテムフラグメント
 */
public class PagerItemFragment extends BaseFragment
{
	/**
	 * Argument keys prefixed with the class name; newInstance writes each one and onCreateView
	 * reads it back, so a key added to one side must be added to the other.
	 */
	public static final String KEY_POSITION = PagerItemFragment.class.getName() + ".position";
	public static final String KEY_ID = PagerItemFragment.class.getName() + ".id";
	public static final String KEY_SRC = PagerItemFragment.class.getName() + ".src";
	public static final String KEY_IMG_URL = PagerItemFragment.class.getName() + ".img.url";
	public static final String KEY_IMG_REF_URL = PagerItemFragment.class.getName() + ".img.ref.url";
	public static final String KEY_ITY = PagerItemFragment.class.getName() + ".ity";
	public static final String KEY_USG = PagerItemFragment.class.getName() + ".usg";
	public static final String KEY_OS = PagerItemFragment.class.getName() + ".os";
	public static final String KEY_TITLE = PagerItemFragment.class.getName() + ".title";
	public static final String KEY_CITE = PagerItemFragment.class.getName() + ".cite";
	public static final String KEY_HASH = PagerItemFragment.class.getName() + ".hash";

	/**
	 * Request codes that tie the create-document picker in performFileSearch to its result in
	 * onActivityResult: the download, wallpaper and share-image actions each fill the picked
	 * document their own way.
	 */
	private static final int READ_REQUEST_CODE = 2;
	private static final int WALLPAPER_REQUEST_CODE = 3;
	private static final int SHARE_REQUEST_CODE = 4;

	private static final String TAG = PagerItemFragment.class.getSimpleName();

	/**
	 * The inflated page view, set in onCreateView and nulled in onDestroyView; menu and event code
	 * dereference it and so assume the view exists.
	 */
	private PagerItemView mView = null;

	/**
	 * Error banner, bound by ButterKnife in onCreateView and set back to null by unbind.
	 */
	@BindView(R.id.frame_error_parent) AppCompatTextView mFloatError = null;

	private Unbinder unbinder = null;

	/**
	 * Copies of the arguments. mPosition selects this page's events on the shared bus, and mOs is
	 * overwritten with the formatted file size in onSizeChanged.
	 */
	private long mId = 0;
	private int mPosition = 0;
	private String mSrc = null;
	private String mImgUrl = null;
	private String mImgRefUrl = null;
	private String mIty = null;
	private String mUsg = null;
	private String mOs = null;
	private String mTitle = null;
	private String mCite = null;
	private String mHash = null;

	/**
	 * The position must be this page's pager index, because onPagerItemEvent ignores any event
	 * whose position differs.
	 */
	public static Fragment newInstance(int position, @NonNull ImageData item)
	{
		PagerItemFragment fragment = new PagerItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_POSITION, position);
		bundle.putLong(KEY_ID, item.id);
		bundle.putString(KEY_SRC, item.src);
		bundle.putString(KEY_IMG_URL, item.imgurl);
		bundle.putString(KEY_IMG_REF_URL, item.imgrefurl);
		bundle.putString(KEY_ITY, item.ity);
		bundle.putString(KEY_USG, item.usg);
		bundle.putString(KEY_OS, item.os);
		bundle.putString(KEY_TITLE, item.title);
		bundle.putString(KEY_CITE, item.cite);
		bundle.putString(KEY_HASH, item.hash);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle bundle = getArguments();
		mId = bundle.getLong(KEY_ID);
		mPosition = bundle.getInt(KEY_POSITION);
		mSrc = bundle.getString(KEY_SRC);
		mImgUrl = bundle.getString(KEY_IMG_URL);
		mImgRefUrl = bundle.getString(KEY_IMG_REF_URL);
		mIty = bundle.getString(KEY_ITY);
		mUsg = bundle.getString(KEY_USG);
		mOs = bundle.getString(KEY_OS);
		mTitle = bundle.getString(KEY_TITLE);
		mCite = bundle.getString(KEY_CITE);
		mHash = bundle.getString(KEY_HASH);

		mView = (PagerItemView) inflater.inflate(R.layout.fragment_pager_item_fullscreen, container, false);
		// Paired with the unregister in onDestroyView; Otto throws when unregistering an object
		// that is not registered, so the two must stay matched.
		EventBusHolder.get().register(this);
		mView.initialize(mPosition, mSrc, mImgUrl, mImgRefUrl, mHash);
		// Binding runs after inflation because it looks up frame_error_parent inside mView.
		unbinder = ButterKnife.bind(this, mView);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView()
	{
		// Teardown order: the view's own cleanup, then unbinding, then leaving the bus, and only
		// then dropping the view reference.
		if (mView != null) {
			mView.onDestroyView();
		}
		if (unbinder != null) {
			unbinder.unbind();
		}
		EventBusHolder.get().unregister(this);
		mView = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_detail, menu);
	}

	@Override
	public void onPrepareOptionsMenu(@NonNull Menu menu)
	{
		// Joins the non-empty values of mUsg, mOs and mIty with " - "; for example usg "a", empty
		// os and ity "jpg" give "a - jpg".
		StringBuilder sb = new StringBuilder();
		if (!StringUtil.isEmpty(mUsg)) {
			sb.append(mUsg);
		}
		if (!StringUtil.isEmpty(mOs)) {
			if (sb.length() > 0) {
				sb.append(" - ");
			}
			sb.append(mOs);
		}
		if (!StringUtil.isEmpty(mIty)) {
			if (sb.length() > 0) {
				sb.append(" - ");
			}
			sb.append(mIty);
		}
		// The subtitle is that text plus " " and " - ", then the cite with its HTML parsed, so "a
		// - jpg" becomes "a - jpg  - " followed by the cite text.
		EventBusHolder.get().post(new ToolbarEvent(mTitle, sb.append(" ").toString() + " - " + Html.fromHtml(mCite)));

		// The GIF item appears only for animated GIFs, and its title names the action a tap would
		// take: stop while playing, play otherwise.
		if (mView.isAnimationGif()) {
			// Gifアニメーションありの場合
			menu.findItem(R.id.action_gif_animation).setVisible(true);
			if (mView.isPlaying()) {
				menu.findItem(R.id.action_gif_animation).setTitle(R.string.menu_stop);
			} else {
				menu.findItem(R.id.action_gif_animation).setTitle(R.string.menu_play);
			}

		} else {
			// Gifアニメーションなしの場合
			menu.findItem(R.id.action_gif_animation).setVisible(false);
		}

		// Download, wallpaper and share-image need the full-size image, so they appear only once
		// the large image is visible.
		if (mView.isLargeImageVisible()) {
			// 大きい画像表示の場合
			menu.findItem(R.id.action_download).setVisible(true);

		} else {
			// サムネイル画像表示の場合
			menu.findItem(R.id.action_download).setVisible(false);
		}

		if (mView.isLargeImageVisible()) {
			// 大きい画像表示の場合
			menu.findItem(R.id.action_wallpaper).setVisible(true);
			menu.findItem(R.id.action_share_image).setVisible(true);

		} else {
			menu.findItem(R.id.action_wallpaper).setVisible(false);
			menu.findItem(R.id.action_share_image).setVisible(false);
		}


		// Each menu refresh shows the error banner only while the page has failed, so a refresh
		// after onFail, such as the one for the file size, keeps it.
		mFloatError.setVisibility(mView.getError() != null ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item)
	{
		// True for the ids handled here; any other id returns false so other handlers can take it.
		boolean ret = true;

			switch (item.getItemId()) {
			case R.id.action_browse:    showInBrowser(); break;
			case R.id.action_download: download(); break;
			case R.id.action_gif_animation:     onPlayClick(); break;
			case R.id.action_info:      info(); break;
			case R.id.action_other_size: searchOtherSize(); break;
			case R.id.action_similar_image: searchSimilarImage(); break;
			case R.id.action_wallpaper: setwallpaper(); break;
			case R.id.action_share_image: shareimage(); break;
			case R.id.action_share_link: sharelink(); break;
			default: ret = false; break;
		}

		return ret;
	}

	/**
	 * Same path as download and shareimage: stop without an activity or storage permission, write
	 * to the configured download folder when one is set, open the picker when the storage setting
	 * is external, and otherwise call the loader with a null uri.
	 */
	private void setwallpaper() {
    		FragmentActivity activity = getActivity();
   		if (activity == null) {
    			return;
   		}

		if (!PermissionUtil.checkPermission(activity)) {
			return;
    	}

    		AnalyticsHelper.sendEvent("wallpaper", null);

    		Uri uri = AppSettingsUtils.getDownloadDirectoryUri(getContext());
    		if (uri != null) {
           		WallpaperLoader.download(getContext(), mImgUrl, mImgRefUrl, mIty, SearchSettingsUtils.getQuery(getContext()), uri);
            	MainActivity.sendBroadcast(getContext());
		} else {
    			if (StorageUtils.isFolderExternalStorage(getContext())) {
    	    			performFileSearch(mImgUrl, WALLPAPER_REQUEST_CODE);
            } else {
            		WallpaperLoader.download(getContext(), mImgUrl, mImgRefUrl, mIty, SearchSettingsUtils.getQuery(getContext()), null);
            		MainActivity.sendBroadcast(getContext());
        
        		}
        	}
	}


	/**
	 * Toggles GIF playback and refreshes the menu so the item's title flips between play and stop.
	 */
	public void onPlayClick()
	{
		mView.toggle();
		invalidateOptionsMenu();
	}

	public void onDownloadClick(View v)
	{
		download();
	}

	/**
	 * Shows the view's error text as a short toast; does nothing when the view has no error.
	 */
	public void onErrorClick(View v)
	{
		String error = mView.getError();
		if (error != null) {
			Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the view to start a similar-image search, then pops the parent fragment's back stack;
	 * getParentFragment must not return null here.
	 */
	public void searchSimilarImage()
	{
		AnalyticsHelper.sendEvent("similar", null);



		if (mView != null) {
			mView.searchSimilarImage();
		}
	
		FragmentUtils.popBackStackSafety(getParentFragment().getFragmentManager());
	}

	public void searchOtherSize()
	{
		AnalyticsHelper.sendEvent("other_size", null);



		if (mView != null) {
			mView.searchOtherSize();
		}
		FragmentUtils.popBackStackSafety(getParentFragment().getFragmentManager());
	}

	@Subscribe
	public void onPagerItemEvent(@NonNull PagerItemView.PagerItemEvent event)
	{
		// Otto delivers each event to every registered subscriber, so every page fragment receives
		// it and this check drops other pages' events.
		if (mPosition != event.position) {
			return;
		}

		switch (event.type) {
		case Success:
			onSuccess();
			break;
		case Fail:
			onFail();
			break;
		case FileSize:
			onSizeChanged(mId, event.size);
			break;
		}
	}

	private void showInBrowser()
	{
		try {
			AnalyticsHelper.sendEvent("browser", null);

			// The stored referrer URL is decoded before parsing; a missing browser or a security
			// denial is logged to Crashlytics and shown as a toast.
			Uri uri = Uri.parse(Utils.decode(mImgRefUrl));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			Crashlytics.logException(e);
			Toast.makeText(getContext(), R.string.error_activity_not_found, Toast.LENGTH_LONG).show();
		} catch (SecurityException e) {
			Crashlytics.logException(e);
			Toast.makeText(getContext(), R.string.error_security, Toast.LENGTH_LONG).show();
		}
	}

	private void download()
	{
    		FragmentActivity activity = getActivity();
    		if (activity == null) {
    			return;
    		}
		if (!PermissionUtil.checkPermission(activity)) {
			return;
    		}

    		AnalyticsHelper.sendEvent("download", null);

    		Uri uri = AppSettingsUtils.getDownloadDirectoryUri(getContext());
    		if (uri != null) {
           		// With a configured folder the loader writes there directly; the picker below uses
           		// READ_REQUEST_CODE so onActivityResult routes back to SingleImageDownloader.
           		SingleImageDownloader.download(getContext(), mImgUrl, mImgRefUrl, mIty, SearchSettingsUtils.getQuery(getContext()), uri);
            	MainActivity.sendBroadcast(getContext());
		} else {
    			if (StorageUtils.isFolderExternalStorage(getContext())) {
    	    			performFileSearch(mImgUrl, READ_REQUEST_CODE);
            } else {
            		SingleImageDownloader.download(getContext(), mImgUrl, mImgRefUrl, mIty, SearchSettingsUtils.getQuery(getContext()), null);
            		MainActivity.sendBroadcast(getContext());
            }
        }
	}

	// Share Image/Link
	private void shareimage() {
    		FragmentActivity activity = getActivity();
    		if (activity == null) {
    			return;
    		}
    	    // Share-image follows the download path but uses ShareImageLoader and
    	    // SHARE_REQUEST_CODE.
    	    if (!PermissionUtil.checkPermission(activity)) {
    	    		return;
    	    }

    	    AnalyticsHelper.sendEvent("shareimage", null);

    		Uri uri = AppSettingsUtils.getDownloadDirectoryUri(getContext());
    		if (uri != null) {
           		ShareImageLoader.download(getContext(), mImgUrl, mImgRefUrl, mIty, SearchSettingsUtils.getQuery(getContext()), uri);
            	MainActivity.sendBroadcast(getContext());
		} else {
    			if (StorageUtils.isFolderExternalStorage(getContext())) {
    	    			performFileSearch(mImgUrl, SHARE_REQUEST_CODE);
        	} else {
            		ShareImageLoader.download(getContext(), mImgUrl, mImgRefUrl, mIty, SearchSettingsUtils.getQuery(getContext()), null);
            		MainActivity.sendBroadcast(getContext());
                
             	}
        }
	}

	/**
	 * Shares the decoded referrer page URL as plain text with a fixed subject; it needs no storage
	 * permission.
	 */
	private void sharelink() {
    		AnalyticsHelper.sendEvent("sharelink", null);

    		Intent shareIntent = new Intent();
    		shareIntent.setAction(Intent.ACTION_SEND);
    		shareIntent.setType("text/plain");
    		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_share_link));
	  	shareIntent.putExtra(Intent.EXTRA_TEXT, Utils.decode(mImgRefUrl));
       		startActivity(shareIntent);
	}
	
	private void info()
	{
        ExifLoader loader = new ExifLoader();
        // The loader receives the decoded image URL.
        loader.execute(Utils.decode(mImgUrl));
	}

	/**
	 * After loading, refreshes the menu so the large-image actions can appear, and starts an
	 * animated GIF that is not already playing.
	 */
	private void onSuccess()
	{
		invalidateOptionsMenu();
		if (mView.isAnimationGif() && !mView.isPlaying()) {
			onPlayClick();
		}
	}

	private void onFail()
	{
		// Shows the banner right away instead of waiting for the next menu refresh.
		mFloatError.setVisibility(View.VISIBLE);
	}

	/**
	 * On a new thread, formats the byte size, writes it to the provider row for id and stores it
	 * in mOs; the observer, on the main thread, invalidates the menu in onSuccess and does nothing
	 * in onError.
	 */
	private void onSizeChanged(final long id, final int size)
	{
		Single.create(new SingleOnSubscribe<Void>() {
			@Override
			public void subscribe(SingleEmitter<Void> emitter) throws Exception
			{
				String s = Utils.sizeToString(size);
				ImageDataProviderUtil.updateFileSize(getContext(), id, s);
				mOs = s;
				emitter.onSuccess(null);
			}
		}).subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new SingleObserver<Void>() {
				@Override
				public void onSubscribe(Disposable d)
				{
				}

				@Override
				public void onSuccess(Void value)
				{
					invalidateOptionsMenu();
				}

				@Override
				public void onError(Throwable e)
				{
				}
			});
	}

	/**
	 * Opens the system create-document picker for an image, prefilled with a file name built from
	 * the URL; requestCode must be one of the three picker codes for onActivityResult to act on
	 * the result.
	 */
	public void performFileSearch(String filename, int requestCode) {

    		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.setType("image/*");
    		intent.putExtra(Intent.EXTRA_TITLE, StorageUtils.createFileName(filename, null));
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

		super.onActivityResult(requestCode, resultCode, resultData);
		// Acts only on the three picker codes with RESULT_OK; a cancelled pick or any other code
		// does nothing beyond the super call.
		if ((requestCode == READ_REQUEST_CODE || requestCode == WALLPAPER_REQUEST_CODE
				|| requestCode == SHARE_REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
			if (resultData != null) {
				Uri uri = resultData.getData();
				DocumentFile document = DocumentFile.fromSingleUri(getContext(), uri);
				// Treats the pick as a name clash when the URI ends in ")" or the document already
				// has content; it warns in both cases but deletes the document only in the ")"
				// case, so an existing non-empty file is kept.
				if (uri.toString().endsWith(")") || document.length() > 0) {
					Toast.makeText(getContext(), R.string.warning_already_exists, Toast.LENGTH_LONG).show();
					if (uri.toString().endsWith(")")) {
						document.delete();
					}
				} else {
			    	// The picked document is filled by the loader of the action that opened the
			    	// picker.
			    	if (requestCode == WALLPAPER_REQUEST_CODE) {
			    		WallpaperLoader.download(getContext(), mImgUrl, mImgRefUrl, mIty, SearchSettingsUtils.getQuery(getContext()), uri);
			    	} else if (requestCode == SHARE_REQUEST_CODE) {
			    		ShareImageLoader.download(getContext(), mImgUrl, mImgRefUrl, mIty, SearchSettingsUtils.getQuery(getContext()), uri);
			    	} else {
			    		SingleImageDownloader.download(getContext(), mImgUrl, mImgRefUrl, mIty, SearchSettingsUtils.getQuery(getContext()), uri);
			    	}
			    	MainActivity.sendBroadcast(getContext());
				}
			}
		}
	}
}
