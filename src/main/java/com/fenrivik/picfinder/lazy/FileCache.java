/*
 * Keeps one shared cache directory, taken from PreferenceHolder.CACHE_DIR, where image files are
 * stored by id. A ".nomedia" marker file inside it tells the Android media scanner to skip the
 * directory.
 */
package com.fenrivik.picfinder.lazy;

import com.fenrivik.picfinder.util.PreferenceHolder;

import java.io.File;
import java.io.IOException;

public class FileCache {
    private static FileCache sInstance = null;
    private static File sCacheDir;

    public static FileCache create() {
        if (sInstance == null) {
            sInstance = new FileCache();
        }

        // The static directory is reset on every call, even when the instance already exists, and
        // getFile on any instance uses it.
        sCacheDir = new File(PreferenceHolder.CACHE_DIR);

        if (!sCacheDir.exists()) {
            if (!sCacheDir.mkdirs()) {
                // Callers must handle a null result when the directory cannot be created.
                return null;
            }
        }

        File nomedia = new File(sCacheDir, ".nomedia");

        try {
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        }
        catch (IOException e) {
        }

        return sInstance;
    }

    private FileCache() {
    }

    public File getFile(String imageId) {
        return new File(sCacheDir, imageId);
    }
}
