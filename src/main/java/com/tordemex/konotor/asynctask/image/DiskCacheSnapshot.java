package com.tordemex.konotor.asynctask.image;

import java.io.InputStream;

/** A readable entry of DiskLruCache. */
final class DiskCacheSnapshot {

    private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;

    DiskCacheSnapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    InputStream getInputStream(int index) {
        return snapshot.getInputStream(index);
    }
}
