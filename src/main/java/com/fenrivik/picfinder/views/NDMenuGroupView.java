/*
 * Builds one collapsible group in the navigation menu: a title, a subtitle and a container of
 * child item views that callers fill through addMenuItem. toggle animates the container open or
 * closed based on its current visibility, while show and hide switch it at once. clearAll unchecks
 * each checkbox item placed directly in it. Each method does nothing while its bound view is null,
 * such as before onFinishInflate has bound the fields.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.utils.ViewAnimationUtils;

/**
 * NavigationMenu 一つ分のView
 */
public class NDMenuGroupView extends RelativeLayout
{
    @BindView(R.id.text_group_title)
    AppCompatTextView mGroupTitle = null;

    @BindView(R.id.text_group_child_subtitle)
    AppCompatTextView mGroupSubtitle = null;

    @BindView(R.id.frame_child)
    LinearLayout mFrameChild = null;

    private Unbinder unbind = null;

    public NDMenuGroupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        unbind = ButterKnife.bind(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    public void setTitle(int resid)
    {
        if (mGroupTitle != null) {
            mGroupTitle.setText(resid);
        }
    }

    public void setSubtitle(int resid)
    {
        if (mGroupSubtitle != null) {
            mGroupSubtitle.setText(resid);
        }
    }

    public void addMenuItem(View view)
    {
        if (mFrameChild != null) {
            mFrameChild.addView(view);
        }
    }

    public void toggle()
    {
        if (mFrameChild != null) {
            // Visibility picks the direction: a VISIBLE container collapses with false passed to
            // the helper, and INVISIBLE or GONE expands.
            if (mFrameChild.getVisibility() == View.VISIBLE) {
                ViewAnimationUtils.collapse(mFrameChild, false);
            } else {
                ViewAnimationUtils.expand(mFrameChild);
            }
        }
    }

    public void collapse()
    {
        if (mFrameChild != null) {
            // Unlike toggle, this passes true to the collapse helper and does not check whether
            // the container is already hidden.
            ViewAnimationUtils.collapse(mFrameChild, true);
        }
    }

    public void show()
    {
        if (mFrameChild != null) {
            mFrameChild.setVisibility(VISIBLE);
        }
    }

    public void hide()
    {
        if (mFrameChild != null) {
            mFrameChild.setVisibility(GONE);
        }
    }

    public void clearAll()
    {
        if (mFrameChild != null) {
            // Only direct children that are NDMenuItemCheckBoxView are unchecked; other views and
            // nested items are left as they are.
            for (int index = 0, size = mFrameChild.getChildCount(); index < size; index++) {
                View view = mFrameChild.getChildAt(index);
                if (view instanceof NDMenuItemCheckBoxView) {
                    ((NDMenuItemCheckBoxView)view).setChecked(false);
                }
            }
        }
    }
}
