/*
 * Skips the Fragment's options-menu callbacks while no Activity is attached. Creating, preparing
 * and item selection then return false without reaching the Fragment base class, and
 * invalidateOptionsMenu asks the host to rebuild its menu only when the host is an
 * AppCompatActivity.
 */
package android.support.v4.app;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * 当Fragment未附加到Activity时，跳过选项菜单的创建、准备和点击回调。
 */
public class BaseFragment extends Fragment {

    /**
     * Does nothing when the Fragment is detached, or when its host is a FragmentActivity that is
     * not an AppCompatActivity.
     */
    public void invalidateOptionsMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.invalidateOptionsMenu();
        }
    }

    @Override
    boolean performCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() == null) {
            return false;
        }
        return super.performCreateOptionsMenu(menu, inflater);
    }

    @Override
    boolean performPrepareOptionsMenu(Menu menu) {
        if (getActivity() == null) {
            return false;
        }
        return super.performPrepareOptionsMenu(menu);
    }

    @Override
    boolean performOptionsItemSelected(MenuItem item) {
        if (getActivity() == null) {
            return false;
        }
        return super.performOptionsItemSelected(item);
    }
}
