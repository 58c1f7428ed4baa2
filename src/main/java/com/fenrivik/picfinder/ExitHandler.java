/*
 * Handles messages for the main activity: a what of 1 calls its resetExitCheck, and every other
 * value is ignored.
 */
package com.fenrivik.picfinder;

import android.os.Handler;
import android.os.Message;

final class ExitHandler extends Handler {
    final MainActivity mMainActivity;

    ExitHandler(MainActivity activity) {
        mMainActivity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;
            case 1:
                mMainActivity.resetExitCheck();
                break;
        }
    }
}
