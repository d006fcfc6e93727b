/*
 * Callback that stores a context, intent, message, refresh flag and settings object when built,
 * then, when a(p, boolean) is invoked, hands all five unchanged to t.a; the response and success
 * flag it receives are not used.
 */
package com.ralrolor.hotline.util;

import android.content.Context;
import android.content.Intent;

import com.tordemex.konotor.model.Message;
import com.ralrolor.hotline.common.e;
import com.ralrolor.hotline.service.a;
import com.ralrolor.hotline.service.message.p;

final class u implements a {

    final Context           context;
    final Intent            intent;
    final Message           message;
    final boolean           forceRefresh;
    final e settings;

    u(Context context, Intent intent, Message message, boolean forceRefresh, e settings) {
        this.context = context;
        this.intent = intent;
        this.message = message;
        this.forceRefresh = forceRefresh;
        this.settings = settings;
    }

    @Override
    public void a(p response, boolean success) {
        t.a(context, intent, message, forceRefresh, settings);
    }
}
