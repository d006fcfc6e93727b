package com.tordemex.konotor.asynctask.image;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Settings of an ImageCache. Sizes are in bytes. The disk cache is used only when diskCacheDir is
 * set, e.g. to ImageCache.getDiskCacheDir(context, "images").
 */
public class CacheOptions {
    public boolean memoryCacheEnabled = true;
    public int memoryCacheSize = 5 * 1024 * 1024;
    public boolean diskCacheEnabled = true;
    public File diskCacheDir;
    public long diskCacheSize = 10 * 1024 * 1024;
    public boolean initOnCreate = true;
    public Bitmap.CompressFormat compressFormat = ImageCache.compressFormat;
    public int compressQuality = 100;
}
