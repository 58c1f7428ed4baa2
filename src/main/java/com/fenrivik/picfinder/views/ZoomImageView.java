/*
 * Zoomable image view that ties taps and zooms to the hosting activity and an app-wide event bus.
 * A confirmed single tap flips the support action bar between shown and hidden, then posts a
 * ShowAdEvent carrying the state before the flip. Each zoom step posts a ZoomImageEvent with the
 * new scale. The context must be an AppCompatActivity with a support action bar, since both are
 * cast and used without checks. Two private helpers switch the window between full screen and
 * normal system UI, depending on the platform level.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenrivik.picfinder.common.events.ShowAdEvent;
import com.fenrivik.picfinder.common.events.ZoomImageEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ZoomImageView extends ImageViewTouch {

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void hideStatusbar() {
        // Casting the context assumes the view sits directly in an AppCompatActivity.
        final Window window = ((AppCompatActivity) getContext()).getWindow();
        if (null != window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                final View view = window.getDecorView();
                // Adds flags to whatever is already set: navigation hiding, then fullscreen from
                // Jelly Bean and sticky immersive from KitKat.
                int uiOptions = view.getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                view.setSystemUiVisibility(uiOptions);
            } else {
                // Below Ice Cream Sandwich, the window fullscreen flag is used instead of system
                // UI flags.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private void showStatusbar() {
        final Window window = ((AppCompatActivity) getContext()).getWindow();
        if (null != window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Zero clears every system UI flag at once, not only those set by hideStatusbar.
                window.getDecorView().setSystemUiVisibility(0);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        final ActionBar actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
        // The state read before the flip is what gets posted, so true means the bar has just been
        // hidden.
        final boolean show = actionBar.isShowing();
        if (show) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
        EventBusHolder.get().post(ShowAdEvent.newEvent(show));
        // The parent's tap handling still runs after the toggle and the event.
        return super.onSingleTapConfirmed(e);
    }

    @Override
    protected void onZoom(final float scale) {
        super.onZoom(scale);

        // Posted after the parent's onZoom has run, with the same scale value.
        EventBusHolder.get().post(ZoomImageEvent.newEvent(scale));
    }

}
