/*
 * A LinearLayout menu row with a title and a switch. ButterKnife fills both fields when inflation
 * finishes, and setTitle and setChecked skip their calls while a field is still null, for example
 * before onFinishInflate.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class NDMenuSwitchView extends LinearLayout {
	AppCompatTextView mGroupTitle = null;
	SwitchCompat mSwitch = null;

	private Unbinder unbind = null;

	public NDMenuSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		unbind = ButterKnife.bind(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Takes a string resource id rather than text, because this view has no CharSequence overload.
	 */
	public void setTitle(int resid) {
		if (mGroupTitle != null)
			mGroupTitle.setText(resid);
	}

	public void setChecked(boolean checked) {
		if (mSwitch != null)
			mSwitch.setChecked(checked);
	}
}
