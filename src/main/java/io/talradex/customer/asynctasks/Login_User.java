/*
 * Checks a phone number with the "login_user" method of "res.users" and reports the outcome to the
 * listener. The return value is the reverse of most tasks here: null means the number is
 * available, and a non-null string is the message to show. The constructor writes the given type
 * into Signup_activity's static field.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.Signup_activity;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login_User extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data = new JSONObject();

    public Login_User(Activity activity, Utils.OnTaskCompleted listener, int type){
        this.activity = activity;
        this.listener = listener;
        Signup_activity.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... strings) {
        JSONArray parameters = new JSONArray();
        // strings[0] is the phone number; it is escaped and sent in a single-quoted map.
        String vals = "{'phone' : '"+quote(strings[0])+"' }";
        parameters.put(vals);
        Log.e("LoginUserTask", vals);
        String err = null;

        try{
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("res.users", "login_user", parameters);
            Log.e("LoginUserTask", data.toString());
            // On success the inner result replaces data and the phone is stored as the user name,
            // but neither is returned, so err stays null.
            if(data.getJSONObject("result").getBoolean("available")){
                data = data.getJSONObject("result");
                Constant.user_model.setUname(strings[0]);
            } else {
                err = data.getJSONObject("result").getString("status_msg");
            }

        } catch (Exception e){
            e.printStackTrace();
            // An exception whose message contains this text is mapped to a no-connection message.
            // Any other exception, including a missing "result", gives the generic login error.
            if(e.toString().contains("No address associated")){
                err = "No internet connection. Please try again";
            }
            else
                err = "Error in Logging in";
        }
        return err;

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);
    }

    /**
     * Same escaping as in the other tasks: backslashes first, then quotes and line breaks.
     */
    private static String quote(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
