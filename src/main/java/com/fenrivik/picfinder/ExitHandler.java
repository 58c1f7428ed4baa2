package com.fenrivik.picfinder;

import android.os.Handler;
import android.os.Message;

final class ExitHandler extends android.os.Handler {
    final MainActivity mMainPoint;

    ExitHandler(MainActivity activity) {
        mMainPoint = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // Only message code 1 is acted on; any other what value is ignored.
        switch (message.what) {
            default:
                break;
            case 1:
                mMainPoint.resetExitCheck();
                break;
        }
    }
}
