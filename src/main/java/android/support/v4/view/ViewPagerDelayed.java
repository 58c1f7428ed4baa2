/*
 * Shifts each page sideways by its distance from scrollX divided by 1.1, inside a save/restore
 * pair so the shift applies only to that child.
 */
package android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 有“触发——滚动”的过度动画的ViewPager
 */

public class ViewPagerDelayed extends CustomViewPager {

    public ViewPagerDelayed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ViewPagerDelayed(Context context) {
        super(context);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

        int childCount = getChildCount();
        canvas.save();
        for (int i = 0; i < childCount; i++) {
            if (child != null && child.equals(getChildAt(i))) {
                int childLeft = child.getLeft();
                int scrollX = getScrollX();
                int screenWidth = getWidth();
                // Example with width 1000 and scrollX 400: a page at left 0 gets offset 400 and
                // moves about 364px left; one at left 1000 takes the else branch with offset -600
                // and moves about 545px right; one at left 400, or at 1400 or more, is not
                // shifted.
                if (childLeft <= scrollX || childLeft - screenWidth >= scrollX) {
                    if (childLeft < scrollX) {
                        float offset = scrollX - childLeft;
                        canvas.translate(-offset/1.1f, 0);
                    }
                } else {
                    float offset = scrollX - childLeft;
                    canvas.translate(-offset/1.1f, 0);
                }
            }
        }
        boolean ret = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return ret;
    }

}
