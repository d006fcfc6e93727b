package com.tordemex.konotor.asynctask.image;

import java.io.IOException;
import java.io.OutputStream;

/** An entry of DiskLruCache being written; commit publishes it. */
final class DiskCacheEditor {

    private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;

    DiskCacheEditor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
        this.editor = editor;
    }

    OutputStream newOutputStream(int index) throws IOException {
        return editor.newOutputStream(index);
    }

    void commit() throws IOException {
        editor.commit();
    }
}
