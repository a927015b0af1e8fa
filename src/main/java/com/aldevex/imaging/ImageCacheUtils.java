/*
 * Keeps one process-wide cache of decoded bitmaps shared by every caller. loadBitmap only reads
 * from it, so an image is cached only after cacheBitmap is called for it.
 */
package com.aldevex.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Decodes images from files and keeps decoded ones in memory by their path or address.
 */
public class ImageCacheUtils {

    /**
     * The limit is in bytes because sizeOf returns getByteCount: 8 * 1024 * 1024 = 8,388,608
     * bytes, beyond which the least recently used bitmaps are evicted.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * The image of a file path (or a file: address); null when it does not decode.
     */
    public static Bitmap loadBitmap(String path) {
        Bitmap cached = CACHE.get(path);
        return cached != null ? cached : BitmapFactory.decodeFile(path.replaceFirst("^file://", ""));
    }

    public static void cacheBitmap(String key, Bitmap bitmap) {
        CACHE.put(key, bitmap);
    }
}
