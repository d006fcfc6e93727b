package io.talradex.customer;

import android.app.Application;

import io.talradex.customer.utils.Utils;

/**
 * Hands Utils its Context before any screen starts.
 */
public class TalradexApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
