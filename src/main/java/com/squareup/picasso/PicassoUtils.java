/*
 * Sets up Picasso's process-wide singleton on an OkHttp client from OkhttpUtils and keeps the
 * given Context in a static field that get() later reuses, so setSingletonInstance must run before
 * get() or the clear methods. It also adapts Picasso load callbacks to a PagerItemView and clears
 * the memory cache. The disk cache is cleared on a new background thread, which then reloads cache
 * info through DiskCacheInfoLoader.
 */
package com.squareup.picasso;

import android.content.Context;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.fenrivik.picfinder.common.okhttp.OkhttpUtils;
import com.fenrivik.picfinder.models.loader.DiskCacheInfoLoader;
import com.fenrivik.picfinder.models.prefs.DiskSettingsUtils;
import com.fenrivik.picfinder.views.PagerItemView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

/**
 *
 * Helper to manage all Picasso commands
 *
 */
public class PicassoUtils {
    private static final String TAG = PicassoUtils.class.getSimpleName();

    private static Context sContext = null;
    private static DecimalFormat df = new DecimalFormat("###,###,###,##0");

    public static void setSingletonInstance(final Context pContext) {
        sContext = pContext;
        OkHttpClient client = OkhttpUtils.getCacheClient(sContext);
        OkHttp3Downloader okHttp3Downloader = new OkHttp3Downloader(client);
        // Picasso refuses a second singleton, and Picasso.with builds a default one if called
        // first, so this must run once, before any get().
        Picasso.setSingletonInstance(new Picasso.Builder(pContext)
                .downloader(okHttp3Downloader)
                .build()
        );
    }
    /**
     * Depends on sContext stored by setSingletonInstance.
     */
    public static Picasso get() {
        return Picasso.with(sContext);
    }
    public static Callback getCallback(final PagerItemView view) {
        return new Callback() {
            @Override
            public void onSuccess() {
                view.onSuccess();
            }

            @Override
            public void onError() {
                // Picasso's Callback reports no cause, hence null.
                view.onError(null);
            }
        };
    }
    public static void getMemoryCacheSize(final Context pContext) {
    }

    public static void clearMemoryCache(final Context pContext) {
        // Reaches the cache through get(), so the stored context is used.
        PicassoUtils.get().cache.clear();
    }

    public static void clearDiskCache(final Context pContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Delete cache entries
                    OkhttpUtils.getCacheClient(pContext).cache().evictAll();

                    //delete any orphaned files, keeping the journal and .nomedia marker
                    File dir = new File(DiskSettingsUtils.getCacheDir(pContext));
                    File[] files = dir.listFiles();
                    // listFiles returns null when the directory is missing or unreadable.
                    if (files != null)
                        for (File file : files) {
                            // Keeps the journal files and the .nomedia marker, and does not enter
                            // subdirectories.
                            if (!file.getName().equals(".nomedia") && !file.getName().equals("journal") && !file.getName().equals("journal.tmp") && !file.isDirectory()) {
                                file.delete();
                            }
                        }
                } catch (IOException ignore) { }
                // Runs after deletion, even when evictAll failed, so the reloaded info reflects
                // what remains.
                DiskCacheInfoLoader.loadDiskCacheInfo(pContext);
            }
        }).start();
    }

    // Executor with a fixed pool of 5 threads
    public static ExecutorService createExecutor() {
        PicassoExecutorService executorService = new PicassoExecutorService();
        // Equal core and maximum sizes keep exactly five threads.
        executorService.setCorePoolSize(5);
        executorService.setMaximumPoolSize(5);
        return executorService;
    }
}
