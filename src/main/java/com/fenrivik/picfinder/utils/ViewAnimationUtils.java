/*
 * Expands or collapses a view by animating its layout height over the platform's medium animation
 * time. A single static start time is shared by all views. While an animation started here is
 * within that time, any further expand or collapse call on any view is ignored unless it is
 * forced.
 */
package com.fenrivik.picfinder.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimationUtils {

    /**
     * Uptime in milliseconds of the most recently started animation, shared by every view and
     * every call.
     */
    private static long lastStartTime = 0;

    public static boolean isRunning(Context context) {
        long now = SystemClock.uptimeMillis();
        long duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // Counts as running while less than the medium animation time has passed since the last
        // start, whichever view that start was on.
        return (lastStartTime + duration > now);
    }


    public static void expand(final View v) {
        expand(v, false);
    }

    public static void expandForce(final View v) {
        expand(v, true);
    }

    public static void expand(final View v, boolean ignoreExists) {
        if (ignoreExists || !isRunning(v.getContext())) {
            lastStartTime = SystemClock.uptimeMillis();

            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int targetHeight = v.getMeasuredHeight();

            // The target is measured before the height drops to 0, so the view grows from nothing
            // to its full content height.
            v.getLayoutParams().height = 0;
            v.setVisibility(View.VISIBLE);
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // At the end, the height goes back to WRAP_CONTENT so that later content
                    // changes resize the view. In between it scales with the interpolated time, so
                    // 0.5 of a 200 px target is 100 px.
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            a.setDuration(v.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
            v.startAnimation(a);
        }
    }

    public static void collapseForce(final View v) {
        collapse(v, false, true);
    }

    public static void collapse(final View v) {
        collapse(v, false);
    }

    public static void collapse(final View v, boolean withDelay) {
        collapse(v, withDelay, false);
    }

    public static void collapse(final View v, boolean withDelay, boolean ignoreExists) {
        if (ignoreExists || !isRunning(v.getContext())) {
            lastStartTime = SystemClock.uptimeMillis();

            // Starts from the last measured height. On completion the view becomes GONE, and its
            // layout height is not reset.
            final int initialHeight = v.getMeasuredHeight();

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime >= 1) {
                        v.setVisibility(View.GONE);
                    } else {
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            a.setDuration(v.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
            if (withDelay) {
                // The delay pushes the visible start back by the short animation time, but
                // lastStartTime is already set at the call.
                a.setStartOffset(v.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
            }
            v.startAnimation(a);
        }
    }

}
