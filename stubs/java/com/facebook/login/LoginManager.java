// Stand-in for the Facebook sign-in SDK (com.facebook.login.LoginManager), which no registry here
// serves. Nobody signs in through Facebook here, so logging out has no session to end; it is
// written to the log.
package com.facebook.login;

import android.util.Log;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        Log.i("LoginManager", "logged out");
    }
}
