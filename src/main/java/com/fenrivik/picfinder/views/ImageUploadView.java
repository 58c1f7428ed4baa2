/*
 * Relative layout that fills its background with black at alpha 0xcc of 0xff, about 80% opaque, so
 * it dims whatever lies beneath it.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ImageUploadView extends RelativeLayout
{
    public static final String TAG = ImageUploadView.class.getSimpleName();

    public ImageUploadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(Color.argb(0xcc, 0x00, 0x00, 0x00));
    }


}
