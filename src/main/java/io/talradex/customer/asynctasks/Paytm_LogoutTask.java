/*
 * Sends a Paytm session token to the "paytm_logout" method of "paytm.response". It always reports
 * "paytm_logout" to the listener, whatever the server answers. Paired progress calls bracket the
 * work.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.Paytm_integration;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Paytm_LogoutTask extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data = new JSONObject();

    public Paytm_LogoutTask(Activity activity, Utils.OnTaskCompleted listener, int type){
        this.activity = activity;
        this.listener = listener;
        // The static task type is set when the task is built.
        Paytm_integration.type = type;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... strings) {

        JSONArray parameters = new JSONArray();
        // strings[0] is the session token, escaped for the single-quoted map.
        String vals = "{'session_token' : '"+quote(strings[0])+"'}";
        parameters.put(vals);
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("paytm.response", "paytm_logout", parameters);
            // The response is only logged; nothing in it is inspected.
            Log.e("Paytm Logout", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also returned after an exception, so the caller cannot tell a failed logout from a
        // successful one.
        return "paytm_logout";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);
    }

    private static String quote(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
