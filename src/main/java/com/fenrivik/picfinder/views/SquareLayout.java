/*
 * RelativeLayout whose height is derived from its measured width times rate, making it square when
 * rate is 1.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    /**
     * Public and unchecked; a change takes effect at the next measure pass.
     */
    public float rate = 1.f;

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reuses the width's measure mode for the height, so rate 0.5 with a width of 400 gives a
        // height spec of 200 in the same mode.
        final int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int size = View.MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (size * rate), mode));
    }
}
