package com.ralrolor.hotline.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralrolor.hotline.common.e;
import com.tordemex.konotor.model.Message;

final class t {

    /**
     * Opens the screen that the intent names, for the given message. Outside an activity the
     * intent gets its own task.
     */
    static void a(Context context, Intent intent, Message message, boolean forceRefresh, e settings) {
        if (context == null || intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
