/*
 * Declares the callback that receives a decoded Drawable or a failure.
 */
package com.fenrivik.picfinder.models.loader;

import android.graphics.drawable.Drawable;

public class ImageDecoder {
    public interface Callback {
        void onSuccess(Drawable pDrawable);

        void onFail();
    }
}
