package com.tordemex.konotor.asynctask.image;

import java.io.File;
import java.io.IOException;

/**
 * The disk level of ImageCache: hands on to com.jakewharton.disklrucache.DiskLruCache. Keys must
 * match [a-z0-9_-]{1,64}, which ImageCache.hashKey gives.
 */
final class DiskLruCache {

    private final com.jakewharton.disklrucache.DiskLruCache cache;

    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
        this.cache = cache;
    }

    static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /** The entry for key, or null when there is none. */
    DiskCacheSnapshot get(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot == null ? null : new DiskCacheSnapshot(snapshot);
    }

    /** An editor for key, or null while another edit of it is in progress. */
    DiskCacheEditor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new DiskCacheEditor(editor);
    }

    boolean isClosed() {
        return cache.isClosed();
    }

    void flush() throws IOException {
        cache.flush();
    }

    void close() throws IOException {
        cache.close();
    }

    /** Closes the cache and deletes its directory. */
    void delete() throws IOException {
        cache.delete();
    }
}
