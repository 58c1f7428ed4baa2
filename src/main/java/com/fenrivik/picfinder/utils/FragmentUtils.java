/*
 * Runs fragment back-stack pops and add transactions, swallowing IllegalStateException and
 * IllegalArgumentException. A call made after the activity state was saved is therefore dropped
 * silently instead of crashing.
 */
package com.fenrivik.picfinder.utils;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenrivik.picfinder.R;

public class FragmentUtils {

    private FragmentUtils() {
    }

    public static void popBackStackSafety(FragmentManager manager) {
        try {
            // popBackStack is asynchronous; the pop happens later on the main thread, not before
            // this returns.
            manager.popBackStack();
        } catch (IllegalStateException | IllegalArgumentException ignore) {}
    }

    public static void add(FragmentManager manager, @IdRes int containerViewId, Fragment fragment,
                           String tag, boolean addToBackStack) {
        add(manager, containerViewId, fragment, tag, addToBackStack, false);
    }

    public static void add(FragmentManager manager, @IdRes int containerViewId, Fragment fragment,
                           String tag, boolean addToBackStack, boolean animation) {
        final FragmentTransaction fragmentTransaction = manager.beginTransaction();

        if (animation) {
            // The arguments are enter, exit, popEnter and popExit. The new fragment slides up when
            // added and slides down when popped; 0 means no animation for the other two.
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_up, 0, 0, R.anim.slide_out_down);
        }

        fragmentTransaction.add(containerViewId, fragment, tag);

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }

        try {
            fragmentTransaction.commit();
        } catch (IllegalStateException | IllegalArgumentException ignore) {}
    }

}
