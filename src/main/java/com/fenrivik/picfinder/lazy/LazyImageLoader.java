/*
 * Loads bitmaps for ImageData off the UI thread, trying the memory cache first, then files in the
 * FileCache, then the network. The three display overloads serve three uses: a plain ImageView
 * with the thumbnail only, a pager driven only by a callback, and a view flow that uses both an
 * ImageView and a callback. Work runs on a five-thread pool, and results reach views through
 * Activity.runOnUiThread. Thumbnails are stored on disk as tbnid + "_T" and kept in memory under
 * src; full images are stored as tbnid and kept under imgurl. create must run before any display
 * call so that the executor and file cache exist.
 */
package com.fenrivik.picfinder.lazy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.util.DatabaseUtil;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.StatusLine;

public class LazyImageLoader {
    private static LazyImageLoader sInstance;

    private MemoryCache mMemoryCache = new MemoryCache();
    private FileCache mFileCache = null;
    /**
     * Maps each ImageView to the src it was last bound to. Workers compare against this map to
     * drop results for views that have since been rebound. Weak keys let discarded views be
     * collected, and the map is synchronized because the UI thread writes to it while worker
     * threads read it.
     */
    private Map<ImageView, String> mImageKey = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    private ExecutorService mExecutor = null;
    final int stub_id = R.drawable.blank;

    private LazyImageLoader() {
    }

    /**
     * Each call swaps in the given file cache and kills all queued and running tasks with
     * shutdownNow before building a fresh pool of five threads.
     */
    public static LazyImageLoader create(FileCache fileCache) {
        if (sInstance == null) {
            sInstance = new LazyImageLoader();
        }

        sInstance.mFileCache = fileCache;

        if (sInstance.mExecutor != null) {
            sInstance.mExecutor.shutdownNow();
        }

        sInstance.mExecutor = Executors.newFixedThreadPool(5);

        return sInstance;
    }

    /**
     * Pager variant: bitmaps go only to the callback. If the full image is already in memory, the
     * callback first gets the on-disk file size. Otherwise the callback gets the thumbnail or the
     * stub, and a PagerImageLoader is queued.
     */
    public void display(ImageData data, int preWidth, int preHeight, Utils.DownloadCallback callback) {
        Bitmap orgBitmap = mMemoryCache.get(data.imgurl);
        PagerDownloadInfo pdi;

        if (orgBitmap != null) {
            File f = mFileCache.getFile(data.tbnid);
            if (f != null) callback.length((int)f.length());
            callback.setImageBitmap(orgBitmap, true);
            data.fullImageVisible = true;
            DatabaseUtil.getInstance().updateLoaded(data);
        }
        else {
            Bitmap thumbnail = mMemoryCache.get(data.src);
            boolean downloadThumbnail;

            if (thumbnail != null) {
                callback.setImageBitmap(thumbnail, false);
                downloadThumbnail = false;
            }
            else {
                callback.setImageResource(stub_id);
                downloadThumbnail = true;
            }
            pdi =
                    new PagerDownloadInfo(data, preWidth, preHeight, callback, downloadThumbnail);

            // After shutdown no task is queued, so the stub or thumbnail stays in place.
            if (!mExecutor.isShutdown()) {
                mExecutor.submit(new PagerImageLoader(pdi));
            }
        }
    }

    public void display(ImageData data, ImageView imageView, int preWidth, int preHeight) {
        // The view is registered before the lookup so that any earlier task still running for this
        // view sees a mismatch and gives up.
        mImageKey.put(imageView, data.src);

        Bitmap bitmap = mMemoryCache.get(data.src);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        else {
            if (!mExecutor.isShutdown()) {
                DownloadInfo di = new DownloadInfo(data, imageView, preWidth, preHeight);
                mExecutor.submit(new ImageLoader(di));
            }

            // Displayer runs through runOnUiThread after this UI-thread method returns, so this
            // stub cannot overwrite a bitmap the task delivers.
            imageView.setImageResource(stub_id);
        }
    }

    /**
     * View-flow variant: shows a cached full image or thumbnail directly, otherwise shows the stub
     * and queues a ViewFlowImageLoader for the rest.
     */
    public void display(ImageData data, ImageView imageView, int preWidth, int preHeight,
            Utils.DownloadCallback callback) {
        mImageKey.put(imageView, data.src);

        Bitmap orgBitmap = mMemoryCache.get(data.imgurl);

        if (orgBitmap != null) {
            imageView.setImageBitmap(orgBitmap);
            data.fullImageVisible = true;
            DatabaseUtil.getInstance().updateLoaded(data);
        }
        else {
            Bitmap thumbnail = mMemoryCache.get(data.src);
            boolean downloadThumbnail;
            ViewFlowDownloadInfo vpdi;

            if (thumbnail != null) {
                imageView.setImageBitmap(thumbnail);
                downloadThumbnail = false;
            }
            else {
                imageView.setImageResource(stub_id);
                downloadThumbnail = true;
            }
            vpdi =
                    new ViewFlowDownloadInfo(data, imageView, preWidth, preHeight, callback,
                            downloadThumbnail);

            if (!mExecutor.isShutdown()) {
                mExecutor.submit(new ViewFlowImageLoader(vpdi));
            }
        }
    }

    /**
     * Decodes the file named getId, scaled for preWidth/preHeight, and caches it under orgId so
     * that later display calls looking up by URL hit memory. Returns null when the file is missing
     * or cannot be decoded.
     */
    private Bitmap getBitmapFromFileCache(String getId, String orgId, int preWidth, int preHeight) {
        File bitmapFile = mFileCache.getFile(getId);
        Bitmap bitmap = Utils.decodeFile(bitmapFile.getAbsolutePath(), preWidth, preHeight);

        if (bitmap != null) {
            mMemoryCache.put(orgId, bitmap);
        }

        return bitmap;
    }

    /**
     * Downloads path into the cache file outputName, decodes it and caches it in memory under
     * path. Bad status, decode failure or any exception returns null and calls callback.canceled.
     * A cancel seen right after the transfer returns null without calling it.
     */
    private Bitmap downloadBitmap(String path, String outputName, int preWidth, int preHeight,
            Utils.DownloadCallback callback) {
        try {
            File imgFile = mFileCache.getFile(outputName);
            int status = Utils.downloadImage(path, imgFile, callback);

            if ((callback != null) && callback.isCanceled()) {
                return null;
            }

            // Any status from 200 up to 307 counts as a successful download
            if ((status < 200) || (status > 307)) {
                if (callback != null) {
                    callback.canceled();
                }

                return null;
            }

            // For example, a status of 304 passes the check above, so the file is decoded from
            // whatever is on disk.
            Bitmap decodedBitmap = Utils.decodeFile(imgFile.getAbsolutePath(), preWidth, preHeight);

            if (decodedBitmap != null) {
                mMemoryCache.put(path, decodedBitmap);
            }
            else {
                if (callback != null) {
                    callback.setHttpStatus(new Utils.StatusLineWrapper("Decode Error"));
                    callback.canceled();
                }
            }

            return decodedBitmap;
        }
        catch (Exception e) {
            // Skips canceled when cancellation itself ended the download, so the callback is not
            // told twice.
            if ((callback != null) && !callback.isCanceled()) {
                callback.canceled();
            }

            return null;
        }
    }

    /**
     * Returns true when the view is unregistered or now bound to another src. For example, if the
     * view maps to "b.jpg", a task checking "a.jpg" gets true and stops.
     */
    boolean imageViewReused(ImageView imageView, String path) {
        String tag = mImageKey.get(imageView);

        if ((tag == null) || !tag.equals(path)) return true;

        return false;
    }

    public void clearCache() {
        mMemoryCache.clear();
    }

    public void shutdown() {
        mExecutor.shutdownNow();
    }

    /**
     * Wraps the caller's callback for the view-flow full-image download. It forwards length,
     * progress and loadFinish, ties cancellation to view reuse and stores the HTTP status on the
     * ImageData. It ignores canceled and the image setters because results go through Displayer
     * instead.
     */
    private class Callback implements Utils.DownloadCallback {
        private ViewFlowDownloadInfo mInfo = null;
        private Utils.DownloadCallback mCallback = null;

        public Callback(ViewFlowDownloadInfo info, Utils.DownloadCallback callback) {
            mInfo = info;
            mCallback = callback;
        }

        @Override
        public void length(int length) {
            mCallback.length(length);
        }

        @Override
        public void progress(int prog) {
            mCallback.progress(prog);
        }

        @Override
        public void canceled() {
            // empty
        }

        @Override
        public boolean isCanceled() {
            return imageViewReused(mInfo.view, mInfo.data.src);
        }

        @Override
        public void setImageBitmap(Bitmap bitmap, boolean fullImage) {
            // empty
        }

        @Override
        public void setImageResource(int resId) {
            // empty
        }

        @Override
        public void setHttpStatus(StatusLine status) {
            mInfo.data.httpStatus = status;
        }

        @Override
        public void loadFinish() {
            mCallback.loadFinish();
        }
    }

    /**
     * Runs on the UI thread and checks reuse again, since the view may be rebound between posting
     * and running.
     */
    class Displayer implements Runnable {
        private ImageView mView = null;
        private Bitmap mBitmap = null;
        private String mUrl = null;

        public Displayer(ImageView v, Bitmap b, String url) {
            mView = v;
            mBitmap = b;
            mUrl = url;
        }

        @Override
        public void run() {
            if (imageViewReused(mView, mUrl)) return;

            if (mBitmap != null) mView.setImageBitmap(mBitmap);
        }
    }

    private class DownloadInfo {
        public ImageData data = null;
        public ImageView view;
        public int width = 0;
        public int height = 0;

        public DownloadInfo(ImageData data, ImageView view, int width, int height) {
            this.data = data;
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Grid task: fetches only the thumbnail, checking reuse after each slow step so a rebound view
     * never gets a stale image.
     */
    class ImageLoader implements Runnable {
        private DownloadInfo mInfo = null;

        public ImageLoader(DownloadInfo downloadInfo) {
            mInfo = downloadInfo;
        }

        @Override
        public void run() {
            if (imageViewReused(mInfo.view, mInfo.data.src)) return;

            Bitmap bitmap =
                    getBitmapFromFileCache(mInfo.data.tbnid + "_T", mInfo.data.src, mInfo.width,
                            mInfo.height);

            if (imageViewReused(mInfo.view, mInfo.data.src)) return;

            if (bitmap != null) {
                Displayer displayer = new Displayer(mInfo.view, bitmap, mInfo.data.src);
                // The view's context must be an Activity, or this cast throws.
                Activity activity = (Activity)mInfo.view.getContext();
                activity.runOnUiThread(displayer);
            }
            else {
                // No callback is passed, so a failed download just leaves the stub showing.
                Bitmap downloadBitmap =
                        downloadBitmap(mInfo.data.src, mInfo.data.tbnid + "_T", mInfo.width,
                                mInfo.height, null);

                if (imageViewReused(mInfo.view, mInfo.data.src)) return;

                if (downloadBitmap != null) {
                    Displayer displayer =
                            new Displayer(mInfo.view, downloadBitmap, mInfo.data.src);
                    Activity activity = (Activity)mInfo.view.getContext();
                    activity.runOnUiThread(displayer);
                }
            }
        }
    }

    private class PagerDownloadInfo {
        public ImageData data = null;
        public int width = 0;
        public int height = 0;
        public Utils.DownloadCallback callback = null;
        public boolean downloadThumbnail = false;

        public PagerDownloadInfo(ImageData data, int width, int height,
                Utils.DownloadCallback callback, boolean downloadThumbnail) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.callback = callback;
            this.downloadThumbnail = downloadThumbnail;
        }
    }

    /**
     * Pager task: tries the full image on disk, then optionally the thumbnail from disk or
     * network, then downloads the full image. Each step checks the caller's isCanceled first.
     */
    class PagerImageLoader implements Runnable {
        private PagerDownloadInfo mInfo = null;

        public PagerImageLoader(PagerDownloadInfo info) {
            mInfo = info;
        }

        @Override
        public void run() {
            Utils.DownloadCallback callback = mInfo.callback;

            if (callback.isCanceled()) return;

            Bitmap bitmap =
                    getBitmapFromFileCache(mInfo.data.tbnid, mInfo.data.imgurl, mInfo.width,
                            mInfo.height);

            if (callback.isCanceled()) return;

            if (bitmap != null) {
                callback.setImageBitmap(bitmap, true);
                mInfo.data.fullImageVisible = true;
                DatabaseUtil.getInstance().updateLoaded(mInfo.data);
            }
            else {
                // False when the caller already showed a cached thumbnail, which avoids loading it
                // again.
                if (mInfo.downloadThumbnail) {
                    bitmap =
                            getBitmapFromFileCache(mInfo.data.tbnid + "_T", mInfo.data.src,
                                    mInfo.width, mInfo.height);

                    if (callback.isCanceled()) return;

                    if (bitmap != null) {
                        callback.setImageBitmap(bitmap, false);
                    }
                    else {
                        bitmap =
                                downloadBitmap(mInfo.data.src, mInfo.data.tbnid + "_T", mInfo.width,
                                        mInfo.height, null);

                        if (callback.isCanceled()) return;

                        if (bitmap != null) callback.setImageBitmap(bitmap, false);
                    }
                }

                if (callback.isCanceled()) return;

                // Uses the caller's callback so it receives length, progress and canceled for the
                // full-size transfer.
                bitmap =
                        downloadBitmap(mInfo.data.imgurl, mInfo.data.tbnid, mInfo.width,
                                mInfo.height, callback);

                if (callback.isCanceled()) return;

                if (bitmap != null) {
                    callback.setImageBitmap(bitmap, true);
                    mInfo.data.fullImageVisible = true;
                    DatabaseUtil.getInstance().updateLoaded(mInfo.data);
                }
            }
        }
    }

    private class ViewFlowDownloadInfo {
        public ImageData data = null;
        public ImageView view = null;
        public int width = 0;
        public int height = 0;
        public Utils.DownloadCallback callback = null;
        public boolean downloadThumbnail = false;

        public ViewFlowDownloadInfo(ImageData data, ImageView view, int width, int height,
                Utils.DownloadCallback callback, boolean downloadThumbnail) {
            this.data = data;
            this.view = view;
            this.width = width;
            this.height = height;
            this.callback = callback;
            this.downloadThumbnail = downloadThumbnail;
        }
    }

    /**
     * Follows the same order as PagerImageLoader, but uses view reuse as its cancel signal and
     * shows bitmaps through Displayer.
     */
    class ViewFlowImageLoader implements Runnable {
        private ViewFlowDownloadInfo mInfo = null;

        public ViewFlowImageLoader(ViewFlowDownloadInfo info) {
            mInfo = info;
        }

        @Override
        public void run() {
            Utils.DownloadCallback callback = mInfo.callback;

            if (imageViewReused(mInfo.view, mInfo.data.src)) return;

            Bitmap bitmap =
                    getBitmapFromFileCache(mInfo.data.tbnid, mInfo.data.imgurl, mInfo.width,
                            mInfo.height);

            if (imageViewReused(mInfo.view, mInfo.data.src)) return;

            if (bitmap != null) {
                display(bitmap);
                mInfo.data.fullImageVisible = true;
                callback.loadFinish();
                DatabaseUtil.getInstance().updateLoaded(mInfo.data);
            }
            else {
                if (mInfo.downloadThumbnail) {
                    bitmap =
                            getBitmapFromFileCache(mInfo.data.tbnid + "_T", mInfo.data.src,
                                    mInfo.width, mInfo.height);

                    if (imageViewReused(mInfo.view, mInfo.data.src)) return;

                    if (bitmap != null) {
                        display(bitmap);
                    }
                    else {
                        bitmap =
                                downloadBitmap(mInfo.data.src, mInfo.data.tbnid + "_T", mInfo.width,
                                        mInfo.height, null);

                        if (imageViewReused(mInfo.view, mInfo.data.src)) return;

                        if (bitmap != null) display(bitmap);
                    }
                }

                if (imageViewReused(mInfo.view, mInfo.data.src)) return;

                // The wrapper makes downloadBitmap stop when the view is rebound and keeps error
                // notices away from the caller.
                Callback imageCallback = new Callback(mInfo, callback);
                bitmap =
                        downloadBitmap(mInfo.data.imgurl, mInfo.data.tbnid, mInfo.width,
                                mInfo.height, imageCallback);

                if (imageViewReused(mInfo.view, mInfo.data.src)) return;

                if (bitmap != null) {
                    display(bitmap);
                    mInfo.data.fullImageVisible = true;
                    DatabaseUtil.getInstance().updateLoaded(mInfo.data);
                }

                // Reached whether or not the full download worked, but skipped when the view was
                // rebound.
                callback.loadFinish();
            }
        }

        /**
         * Posts the bitmap to the UI thread, where Displayer checks reuse once more.
         */
        private void display(Bitmap bitmap) {
            Displayer displayer = new Displayer(mInfo.view, bitmap, mInfo.data.src);
            Activity activity = (Activity)mInfo.view.getContext();
            activity.runOnUiThread(displayer);
        }
    }
}
