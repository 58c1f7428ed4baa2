package com.fenrivik.picfinder.tasks;

import android.os.AsyncTask;

/**
 * AsyncTask that hands its progress and result to a callback on the UI thread. The callback may be
 * null, for a task whose outcome nobody shows.
 */
public abstract class AbstractAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	public interface Callback<P, R> {
		void onPreExecute();

		void onProgressUpdate(P... values);

		void onPostExecute(R result);
	}

	private final Callback<Progress, Result> mCallback;

	public AbstractAsyncTask(Callback<Progress, Result> callback) {
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (mCallback != null) {
			mCallback.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		if (mCallback != null) {
			mCallback.onProgressUpdate(values);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (mCallback != null) {
			mCallback.onPostExecute(result);
		}
	}
}
