package android.support.v4.app;

import android.os.Bundle;
import android.os.Parcelable;

public class FragmentManagerUtil {

    static final String FRAGMENTS_TAG = "android:support:fragments";

    /**
     * 里面的逻辑依赖FragmentActivity、FragmentManager内部保存Fragment的实现，
     * 只保留第一个活动的Fragment并清空回退栈。
     */
    public static void clearState(Bundle outState) {
        Parcelable p = outState.getParcelable(FRAGMENTS_TAG);
        if (p != null) {
            FragmentManagerState fms = (FragmentManagerState) p;
            // With more than one saved fragment, keep only the first added one, found by the
            // fragment index that mAdded holds, and drop the back stack before saving.
            if (fms.mActive != null && fms.mActive.length>1) {
                FragmentState first = null;
                for (FragmentState fs : fms.mActive) {
                    if (fs != null && fms.mAdded != null && fs.mIndex == fms.mAdded[0]) {
                        first = fs;
                    }
                }
                fms.mActive = first == null ? null : new FragmentState[]{first};
                fms.mAdded = first == null ? null : new int[]{first.mIndex};
                fms.mBackStack = null;
            }
        }
    }

}
