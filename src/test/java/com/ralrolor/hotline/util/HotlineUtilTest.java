package com.ralrolor.hotline.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralrolor.hotline.common.e;
import com.ralrolor.hotline.exception.b;
import com.ralrolor.hotline.service.message.p;
import com.tordemex.konotor.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HotlineUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void permissionCheckThrowsForTheMissingOneAndPassesWhenAllGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK,
                "com.google.android.c2dm.permission.RECEIVE");
        try {
            v.O(app);
            fail("b expected");
        } catch (b missing) {
            assertTrue(missing.getMessage().contains(Manifest.permission.ACCESS_NETWORK_STATE));
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        v.O(app);
    }

    @Test
    public void missingPermissionsAreListedInInputOrder() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK},
                v.b(app, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                        Manifest.permission.WAKE_LOCK}));
    }

    @Test
    public void promptRuleWaitsThreeDaysAndStopsAfterThreeTimes() {
        long day = 24L * 60 * 60 * 1000;
        assertTrue(v.b(e.n(app)));
        prefs().edit().putString("prompt_last_shown", String.valueOf(System.currentTimeMillis() - day)).commit();
        assertFalse(v.b(e.n(app)));
        prefs().edit().putString("prompt_last_shown", String.valueOf(System.currentTimeMillis() - 4 * day)).commit();
        assertTrue(v.b(e.n(app)));
        prefs().edit().putInt("prompt_shown_count", 3).commit();
        assertFalse(v.b(e.n(app)));
    }

    @Test
    public void callbackOpensTheHeldIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        new u(app, intent, new Message(), true, e.n(app)).a(new p(), false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
    }

    @Test
    public void themeAttributeLookupGivesTheResourceOrWarnsAndGivesMinusOne() {
        app.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        int primary = w.c(app, android.support.v7.appcompat.R.attr.colorPrimary);
        assertEquals(app.getResources().getColor(android.support.v7.appcompat.R.color.primary_material_light),
                app.getResources().getColor(primary));
        assertEquals(-1, w.c(app, android.support.design.R.attr.bottomSheetStyle));
        boolean warned = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HOTLINE")) {
            warned |= item.type == Log.WARN && item.msg.contains("bottomSheetStyle");
        }
        assertTrue(warned);
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("hotline_config", Context.MODE_PRIVATE);
    }
}
