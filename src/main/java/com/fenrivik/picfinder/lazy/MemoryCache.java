package com.fenrivik.picfinder.lazy;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Decoded bitmaps by key, the least recently used dropped once they pass an eighth of the heap.
 */
public class MemoryCache {
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    public Bitmap get(String key) {
        return mCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        mCache.put(key, bitmap);
    }

    public void clear() {
        mCache.evictAll();
    }
}
