/*
 * Menu row showing a title next to a switch, laid out as a LinearLayout. As with the other menu
 * views, ButterKnife binds after inflation and unbinds on detach. So setChecked and setTitle have
 * no effect outside that window.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenrivik.picfinder.R;

public class MenuSwitchView extends LinearLayout {
	@Bind(R.id.text_group_title)
	AppCompatTextView mGroupTitle = null;
	@Bind(R.id.switch_compat)
	SwitchCompat mSwitch = null;

	public MenuSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		ButterKnife.unbind(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);
	}

	/**
	 * Ignored while unbound, for example after the row has left the window.
	 */
	public void setChecked(boolean checked) {
		if (null != mSwitch) {
			mSwitch.setChecked(checked);
		}
	}

	public void setTitle(int titleId) {
		if (null != mGroupTitle) {
			mGroupTitle.setText(titleId);
		}
	}

}
