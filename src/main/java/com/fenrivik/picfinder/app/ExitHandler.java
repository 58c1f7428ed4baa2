/*
 * Runs on its looper and, for message code 1, tells the main activity to hide the input method;
 * other codes are ignored.
 */
package com.fenrivik.picfinder.app;

import android.os.Handler;
import android.os.Message;

final class ExitHandler extends Handler {

	final MainActivity mMainPoint;
	
	ExitHandler(MainActivity activity) {
		mMainPoint = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			mMainPoint.hideInputMethod();
			break;
		default:
			break;
		}
	}
}
