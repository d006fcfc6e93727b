/*
 * Sends a phone and email login in the background and gives the listener one string. onPreExecute
 * calls Utils.progress with 0 on the UI thread. doInBackground then authenticates with the
 * Constant credentials and calls paytm_login on paytm.response. onPostExecute calls Utils.progress
 * with 1 and then the listener. A successful reply also has its state stored under "paytm_state".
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

public class Paytm_loginTask extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted listener;

    JSONObject data = new JSONObject();

    public Paytm_loginTask(Activity activity, Utils.OnTaskCompleted listener, int type) {
        this.activity = activity;
        this.listener = listener;
        // The type goes into a static field that every task built this way writes, so the most
        // recently constructed task decides its value.
        Paytm_integration.type = type;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... params) {
        JSONArray arr = new JSONArray();
        // params[0] is the phone and params[1] the email, each quoted inside one string that
        // becomes the only element of the array.
        String str = "{'phone' : '" + escape(params[0]) + "', 'email' : '" + escape(params[1]) + "'}";
        arr.put(str);
        Log.e("Paytm Login", str);
        try {

            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("paytm.response", "paytm_login", arr);
            Log.e("Paytm Login", data.toString());
            // Success needs "error" absent from the whole reply text and result.status containing
            // "SUCCESS". A missing result or status throws JSONException.
            if (!data.toString().contains("error") && data.getJSONObject("result").getString("status").contains("SUCCESS")) {
                Utils.save_data("paytm_state", data.getJSONObject("result").getString("state"));
                return "paytm_login";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a JSON failure gives "Paytm Login". I/O and other failures, and replies that
            // fail the check, fall through to null.
            return "Paytm Login";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added before a quote is
     * not doubled again: a'b becomes a\'b. A null value becomes the text null.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
}
