package com.fenrivik.picfinder.app;

import android.app.Application;

import com.fenrivik.picfinder.util.DatabaseUtil;
import com.fenrivik.picfinder.util.PreferenceHolder;

/**
 * main application.
 * 
 * 
 */
public class MainApplication extends Application {

    /** download task flag */
    private boolean mDownload = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Both helpers are set up here, before any activity's onCreate runs, so activities can
        // rely on them already being initialized.
        DatabaseUtil.initialize(this);
        PreferenceHolder.initialize(this);
    }

    /**
     * This method returns whether a download task is running.
     * 
     * @return true if a download task is running.
     */
    public boolean isDownloadTaskRunning() {
        // This is a single flag, not a count: with overlapping downloads, the first finishDownload
        // clears it.
        return mDownload;
    }

    /**
     * download start.
     */
    public void startDownload() {
        mDownload = true;
    }

    /**
     * download finish.
     */
    public void finishDownload() {
        mDownload = false;
    }
}
