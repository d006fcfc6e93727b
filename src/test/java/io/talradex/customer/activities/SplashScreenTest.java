package io.talradex.customer.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import io.talradex.customer.R;
import io.talradex.customer.utils.OdooClient;

/**
 * The app's start. Run alone with -Dserver_url=... it is also the README's "start the app in its
 * host": the picture of the first screen goes to target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenTest {

    @Test
    public void freshInstallReachesTheFirstIntroSlide() throws Exception {
        if (System.getProperty("server_url") != null) {
            OdooClient.server_url = System.getProperty("server_url");
        }
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(Carousel.class.getName(), next.getComponent().getClassName());

        Carousel carousel = Robolectric.buildActivity(Carousel.class, next).setup().get();
        // The slides advance on a timer in real time; stop it so the picture shows the first one.
        Carousel.timer.cancel();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) carousel.findViewById(R.id.container);
        pager.setCurrentItem(0);
        View slide = carousel.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0").getView();
        TextView title = (TextView) slide.findViewById(R.id.carousel_title);
        assertEquals("The Parking Solution", title.getText().toString());
        save(carousel.getWindow().getDecorView(), new File("target/first-screen.png"));
    }

    static void save(View view, File file) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
