/*
 * FragmentPagerAdapter that creates one ImageViewFragment per list position and tracks the
 * fragment the pager most recently made primary.
 */
package com.fenrivik.picfinder.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.app.ImageViewFragment;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentPagerAdapter {
	
	private ArrayList<ImageData> mList = null;
	private Callback mCallback = null;
	private int mPosition = -1;
	private int mUpdatePosition = -1;
	private Fragment mPrimaryItem = null;
	
	
	public ImagePagerAdapter(ArrayList<ImageData> list, Callback cb, FragmentManager fm) {
		super(fm);
		mList = list;
		mCallback = cb;
	}
	
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		return ImageViewFragment.newInstance(position);
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		mPosition = position;
		mPrimaryItem = (Fragment) object;
		if (mCallback != null && mUpdatePosition == mPosition) {
			mCallback.onPrimaryItemUpdated(mPosition, mPrimaryItem);
		}
		
		// A pending request is dropped after one setPrimaryItem call, whether or not it matched.
		mUpdatePosition = -1;
	}
	
	/**
	 * Returns the primary fragment only when it sits at position. Otherwise it returns null and
	 * records the request, so the next setPrimaryItem for that position reports the fragment
	 * through Callback.onPrimaryItemUpdated.
	 */
	public Fragment getPrimaryItem(int position) {
		if (position == mPosition) {
			return mPrimaryItem;
		} else {
			mUpdatePosition = position;
			return null;
		}
	}
	
	
	public interface Callback {
		
		public void onPrimaryItemUpdated(int position, Fragment fragment);
	}
}
