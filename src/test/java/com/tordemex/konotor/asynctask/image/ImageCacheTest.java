package com.tordemex.konotor.asynctask.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

    @Test
    public void bitmapComesBackFromDiskAfterMemoryIsCleared() {
        Application app = RuntimeEnvironment.getApplication();
        CacheOptions options = new CacheOptions();
        options.diskCacheDir = ImageCache.getDiskCacheDir(app, "images");
        ImageCache cache = new ImageCache(options);
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        cache.put("https://example/a.png", bitmap);
        cache.clearMemoryCache();
        assertNull(cache.getFromMemory("https://example/a.png"));
        Bitmap read = cache.readFromDisk("https://example/a.png");
        cache.close();

        assertEquals(4, read.getWidth());
        assertEquals(3, read.getHeight());
        assertEquals(Color.RED, read.getPixel(2, 1));
    }
}
