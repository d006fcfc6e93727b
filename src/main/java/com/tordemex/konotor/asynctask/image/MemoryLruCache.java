package com.tordemex.konotor.asynctask.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/** The memory level of ImageCache: bitmaps counted by their size in bytes. */
class MemoryLruCache extends LruCache<String, Bitmap> {

    MemoryLruCache(ImageCache imageCache, int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return ImageCache.getBitmapSize(bitmap);
    }
}
