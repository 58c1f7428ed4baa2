/*
 * Switches an AppCompat activity between full-screen and normal display by setting system UI flags
 * and hiding or showing the support action bar. It also checks whether any app can pick an image.
 * isFullscreen reads only the action bar, so full-screen state stays correct only while fullScreen
 * and normalScreen keep the bar in step with the window.
 */
package com.fenrivik.picfinder.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

@SuppressWarnings("unused")
public class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * Returns the state before the toggle: true means the activity was full screen and has just
     * been made normal, and false means the reverse.
     */
    public static boolean toggleScreen(AppCompatActivity activity) {
        boolean fullscreen;

        if (isFullscreen(activity)) {
            normalScreen(activity);
            fullscreen = true;
        } else {
            fullScreen(activity);
            fullscreen = false;
        }

        return fullscreen;
    }

    public static void fullScreen(AppCompatActivity activity) {
        final Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;

            // From KitKat, immersive sticky mode lets a swipe show the bars briefly, after which
            // they hide again without any code here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            window.getDecorView().setSystemUiVisibility(flags);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // getSupportActionBar is used without a null check, so these methods require an activity
        // that has a support action bar.
        final ActionBar ab = activity.getSupportActionBar();

        if (ab.isShowing()) {
            ab.hide();
        }
    }

    public static void onFullScreen(View view) {
        view.setVisibility(View.GONE);
    }

    public static void normalScreen(AppCompatActivity activity) {
        final Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag set in fullScreen at once.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        final ActionBar ab = activity.getSupportActionBar();

        if (!ab.isShowing()) {
            ab.show();
        }
    }

    public static void onNormalScreen(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static boolean isFullscreen(AppCompatActivity activity) {
        final ActionBar ab = activity.getSupportActionBar();
        return !ab.isShowing();
    }

    public static boolean hasImagePicker(Context context) {
        final Intent pickIntent = new Intent(Intent.ACTION_PICK,
                                      MediaStore.Images.Media.INTERNAL_CONTENT_URI);

        final PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity with this intent could launch.
        final int flags = PackageManager.MATCH_DEFAULT_ONLY;

        final List<ResolveInfo> list = pm.queryIntentActivities(pickIntent, flags);
        final int size = list.size();

        return size != 0;
    }

}
