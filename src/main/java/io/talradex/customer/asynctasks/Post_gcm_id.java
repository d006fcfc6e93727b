/*
 * Registers the device's FCM token with the server in the background. doInBackground authenticates
 * with the Constant credentials and calls post_fcm_token on res.users, with the token in a
 * single-quoted argument. onPostExecute passes the outcome to the listener. Unlike the other tasks
 * here, it never calls Utils.progress.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post_gcm_id extends AsyncTask<String, Void, String> {
    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data = new JSONObject();

    public Post_gcm_id(Activity activity, Utils.OnTaskCompleted listener, int type) {
        this.activity = activity;
        this.listener = listener;
        // The type still goes into the shared static MainActivity.task_type.
        MainActivity.task_type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
        JSONArray arr = new JSONArray();
        String str = "{'gcm_id' : '" + escape(params[0]) + "'}";
        arr.put(str);
        Log.e("FCM token registration", str);
        try {

            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("res.users", "post_fcm_token", arr);
            Log.e("FCM token registration", data.toString());
            // result is read as text here, so any result whose text contains "true" counts as
            // success.
            if (!data.toString().contains("error") && data.getString("result").contains("true")) {
                return "OK";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return "Error in Registrating gcm id";

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path ends in "OK" or this message, so the listener never receives null from this
        // task.
        return "Error in Registrating gcm id";

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        listener.onTaskCompleted(s);


    }

    private static String escape(String value) {
        // Same escaping as the other tasks: backslashes first, then single quotes.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
}
