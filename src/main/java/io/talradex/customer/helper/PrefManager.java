package io.talradex.customer.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager
{
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Sharedpref file name
    private static final String PREF_NAME = "Need_to_park";
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    // Email key (public to access from outside)
    public static final String KEY_EMAIL = "email";


    public PrefManager(Context context)
    {
        this._context = context;
        // Opens the one preference file shared by every PrefManager. Mode 0 makes it private to
        // this app.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept and reused by every write below.
        editor = pref.edit();
    }
    /**
     * Both values go out in a single synchronous commit, so they are saved together.
     */
    public void createLoginSession(String email)
    {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_EMAIL, email);
        // commit changes
        editor.commit();
    }

    public String getEmail(){ return pref.getString(KEY_EMAIL, null);}

    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void logout()
    {
        // Clears every key in the file, not just the login ones. Afterwards isLoggedIn returns
        // false and getEmail returns null.
        editor.clear();
        editor.commit();
    }
}
