/*
 * Two-level bitmap cache: an in-memory LRU map keyed by the caller's key, backed by a disk LRU
 * store keyed by the hashed form of that key. All state is static, so every instance, including
 * the one getInstance keeps, shares one memory cache, one disk cache and one options object, and
 * each constructor call replaces the options. Disk work in put, clearCache, close, flush,
 * readFromDisk and initDiskCache is serialized on diskCacheLock. readFromDisk blocks until
 * initDiskCache has finished, so initDiskCache must run (on construction when initOnCreate is set,
 * or by the caller later) before any disk read can return.
 */
package com.tordemex.konotor.asynctask.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;
import android.support.v4.util.LruCache;

import com.tordemex.konotor.common.ErrorLogger;
import com.ralrolor.hotline.util.StringHasher;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCache {
    static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    private static CacheOptions options;
   
    private static DiskLruCache diskCache;
    private final static Object diskCacheLock = new Object();
    /**
     * Starts true so that readFromDisk waits until initDiskCache first finishes; clearCache sets
     * it back to true while the store is rebuilt.
     */
    private static boolean diskCacheLoading = true;
    
    private static LruCache<String, Bitmap> memoryCache;
    
    private static ImageCache instance;

    public ImageCache(CacheOptions cacheOptions) {
        configure(cacheOptions);
    }
    
    @TargetApi(12)
    public static int getBitmapSize(Bitmap bitmap) {
        // Size is row stride times height, e.g. 50 rows of 100 four-byte pixels give 400 × 50 =
        // 20000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
    
    public static ImageCache getInstance(CacheOptions cacheOptions){
    	// The class-level lock makes concurrent first calls build a single instance; later calls
    	// ignore their cacheOptions argument and return the existing one.
    	synchronized(ImageCache.class){
    		if(instance == null){
    			instance = new ImageCache(cacheOptions);
    		}
    		return instance;
    	}
    }
    
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = context.getCacheDir().getPath();
        // Resolves to a subdirectory of the app's internal cache directory, created with any
        // missing parents; the result of mkdirs is not checked.
        final File cacheDir = new File(cachePath + File.separator + uniqueName);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    private void configure(CacheOptions cacheOptions){
        options = cacheOptions;

        // When the memory cache is disabled the static field is left as it was, so put and
        // getFromMemory skip memory only if no earlier configuration created one.
        if (options.memoryCacheEnabled) {
            memoryCache = new MemoryLruCache(this, options.memoryCacheSize);
        }

        // Without this step, readFromDisk keeps waiting until initDiskCache is called from
        // elsewhere.
        if (cacheOptions.initOnCreate) {
            initDiskCache();
        }
    }

    @TargetApi(9)
    public static long getAvailableSpace(File directory) {
        // File.getUsableSpace exists from API 9; older releases multiply the StatFs block size by
        // the free block count, widened to long first so the product cannot overflow int.
        if (SdkVersion.isApiAtLeast9()) {
            return directory.getUsableSpace();
        } else {
            StatFs stats = new StatFs(directory.getPath());
            return (long) stats.getBlockSize() * stats.getAvailableBlocks();
        }
    }

    public static String hashKey(String key){
    	return StringHasher.hash(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        
        // An existing memory entry for the key is kept rather than replaced.
        if (memoryCache != null && memoryCache.get(key) == null) {
            memoryCache.put(key, bitmap);
        }

        synchronized (diskCacheLock) {
            if (diskCache != null) {
                // Disk entries live under the hashed key; readFromDisk hashes the same way to find
                // them.
                final String hashedKey = hashKey(key);
                OutputStream out = null;
                try {
                    DiskLruCache.Snapshot snapshot = diskCache.get(hashedKey);
                    // A new disk entry is written only when none exists: the bitmap is compressed
                    // with the format and quality from options into value index 0 and committed.
                    if (snapshot == null) {
                        DiskLruCache.Editor editor = diskCache.edit(hashedKey);
                        // DiskLruCache returns a null editor while another edit of the same entry
                        // is open, in which case this write is skipped.
                        if (editor != null) {
                            out = editor.newOutputStream(0);
                            bitmap.compress(options.compressFormat, options.compressQuality, out);
                            editor.commit();
                            out.close();
                        }
                    } else {
                        // An existing entry is left unchanged; only its stream is closed.
                        snapshot.getInputStream(0).close();
                    }
                } catch (final IOException e) {
                    ErrorLogger.log(e);
                } catch (Exception e) {
                	ErrorLogger.log(e);
                } finally {
                    // Closes the stream also when compress or commit threw; errors from this close
                    // are ignored.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {}
                }
            }
        }
    }

    public void clearCache() {
        clearMemoryCache();
        
        synchronized (diskCacheLock) {
            // Makes readFromDisk wait while the store is deleted and reopened; when there is no
            // open store the flag stays set until initDiskCache is next called.
            diskCacheLoading = true;
            if(diskCache != null && !diskCache.isClosed()){
	            try {
	                diskCache.delete();
	            } catch (IOException e) {
	                ErrorLogger.log(e);
	            }
	
	            diskCache = null;
	            // Reopens an empty store in the same directory, subject to the same checks as the
	            // first open, and clears the loading flag.
	            initDiskCache();
            }
        }
    }

    public void close() {
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                try {
                    if (!diskCache.isClosed()) {
                        diskCache.close();
                        // The field is nulled only after a successful close; on IOException it
                        // keeps the cache.
                        diskCache = null;
                    }
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    /**
     * Looks in memory only and returns null when the memory cache is absent or has no entry for
     * the key.
     */
    public Bitmap getFromMemory(String key) {
        if (memoryCache != null) {
            final Bitmap memBitmap = memoryCache.get(key);
            if (memBitmap != null) {
                return memBitmap;
            }
        }
        return null;
    }

    public void flush() {
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                try {
                    diskCache.flush();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    /**
     * Hashes the key, waits for initialization, then decodes value index 0 of the entry; returns
     * null when there is no disk cache, no entry or the stream cannot be decoded.
     */
    public Bitmap readFromDisk(String key) {
        Bitmap bitmap = null;
        final String diskHash = hashKey(key);

        synchronized (diskCacheLock) {
            // The loop re-checks the flag after each wake-up; interrupts are swallowed, so the
            // thread keeps waiting.
            while (diskCacheLoading) {
                try {
                    diskCacheLock.wait();
                } catch (InterruptedException e) {}
            }
            InputStream inputStream = null;
            if (diskCache != null) {
                try {
                    final DiskLruCache.Snapshot snapshot = diskCache.get(diskHash);
                    if (snapshot != null) {
                        inputStream = snapshot.getInputStream(0);
                        if (inputStream != null) {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                    }
                } catch (final IOException e) {
                    ErrorLogger.log(e);
                } finally {
                    try {
                        if (inputStream != null) {
                        	inputStream.close();
                        }
                    } catch (IOException e) {}
                }
            }
            return bitmap;
        }
    }

    public void initDiskCache() {
        // Set up disk cache
        synchronized (diskCacheLock) {
            // Opens a store only when none is open; a repeated call just clears the flag and wakes
            // waiters.
            if (diskCache == null || diskCache.isClosed()) {
                File diskCacheDir = options.diskCacheDir;
                if (options.diskCacheEnabled && diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }
                    // The store is opened only when free space exceeds the configured maximum
                    // size; otherwise diskCache stays null, put skips disk and readFromDisk
                    // returns null.
                    if (getAvailableSpace(diskCacheDir) > options.diskCacheSize) {
                        try {
                            diskCache = DiskLruCache.open(diskCacheDir, 1, 1, options.diskCacheSize);
                        } catch (final IOException e) {
                            // Clearing the directory from options makes later initDiskCache calls
                            // skip the disk cache altogether.
                            options.diskCacheDir = null;
                            ErrorLogger.log(e);
                        }
                    }
                }
            }
            // Reached on every path, so waiting readers are released even when no store could be
            // opened.
            diskCacheLoading = false;
            diskCacheLock.notifyAll();
        }
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

}
