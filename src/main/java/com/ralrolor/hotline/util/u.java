package com.ralrolor.hotline.util;

import android.content.Context;
import android.content.Intent;

import com.tordemex.konotor.model.Message;
import com.ralrolor.hotline.common.e;
import com.ralrolor.hotline.service.a;
import com.ralrolor.hotline.service.message.p;

/**
 * Holds the arguments so they can be passed unchanged to t.a when the callback fires. The response
 * and the success flag are ignored.
 */
final class u implements a {

    final Context           ic;
    final Intent            ie;
    final Message           if__2;
    final boolean           ig;
    final e bi;

    u(Context context, Intent intent, Message message, boolean forceRefresh, e settings) {
        this.ic = context;
        this.ie = intent;
        this.if__2 = message;
        this.ig = forceRefresh;
        this.bi = settings;
    }

    @Override
    public void a(p response, boolean success) {
        t.a(ic, ie, if__2, ig, bi);
    }
}
