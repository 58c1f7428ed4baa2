/*
 * Keeps the page coming in from the right pinned under the current one: drawChild holds it at the
 * viewport, scales it toward full size and fades a background-colour overlay off it. Children draw
 * in reverse index order, and addView puts earlier pages at index 0, so those draw on top.
 */
package android.support.v4.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 分层滑动动效的ViewPager
 */

public class ViewPagerFade extends CustomViewPager {

    public ViewPagerFade(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
        // Reads the theme's colorBackground, black if unset, as the overlay colour.
        TypedArray aa = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.colorBackground});
        int colorBackground = aa.getColor(0, Color.BLACK);
        aa.recycle();
        r = Color.red(colorBackground);
        g = Color.green(colorBackground);
        b = Color.blue(colorBackground);
    }
    public ViewPagerFade(Context context) {
        super(context);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

        int childCount = getChildCount();
        canvas.save();
        float offset = -1;
        for (int i = 0; i < childCount; i++) {
            if (child != null && child.equals(getChildAt(i))) {
                int childLeft = child.getLeft();
                int childRight = child.getRight();
                int scrollX = getScrollX();
                int screenWidth = getWidth();
                // Pages at or left of scrollX, or a full width or more to the right, draw
                // unchanged, with offset -1.
                if (childLeft <= scrollX || childLeft - screenWidth >= scrollX) {
                    offset = -1;
                    break;
                }
                offset = scrollX - childLeft;
                canvas.translate(offset, 0);
                // Example with a 1000px page, scrollX 400 and the page at 1000: offset -600 pins
                // it at the viewport, the fraction -0.6 scales it to 0.88, and the overlay alpha
                // is 255*0.9 = 229.
                offset = offset/(childRight-childLeft);
                canvas.scale(1+offset/5, 1+offset/5, childLeft+getWidth()/2, getHeight()/2);

                break;
            }
        }
        boolean ret = super.drawChild(canvas, child, drawingTime);
        if (offset != -1) {
            canvas.drawARGB((int)(255*Math.min(-offset*1.5, 1)), r, g, b);
        }
        canvas.restore();
        return ret;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ItemInfo info = infoForChild(child);
        // Pages before the current item go to index 0, which the reversed drawing order draws
        // last, on top.
        if (info != null && info.position < getCurrentItem()) {
            index = 0;
        }
        super.addView(child, index, params);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (childCount == 3) {
            if (i == 0) {
                return 2;
            } else if (i == 1) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return childCount-i-1;
        }
    }

    private int r = 0, g = 0, b = 0;

}
