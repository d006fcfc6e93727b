/*
 * Requests a payment pre-authorization in the background from an access token, an amount and an
 * order number. doInBackground builds the single-quoted argument, authenticates and calls pre_Auth
 * on paytm.response. When result.STATUSMESSAGE contains "SUCCESS", it saves ORDER_ID and
 * PREAUTH_ID under fixed keys. onPostExecute ends the Utils.progress call begun with 0 and passes
 * "preauth" or null to the listener.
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

public class Paytm_preauthTask extends AsyncTask<String, Void, String> {
    Activity activity;
    Utils.OnTaskCompleted listener;

    JSONObject data = new JSONObject();

    public Paytm_preauthTask(Activity activity, Utils.OnTaskCompleted listener, int type) {
        this.activity = activity;
        this.listener = listener;
        // Sets the shared static MainActivity.task_type before the task runs.
        MainActivity.task_type = type;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the access token, params[1] the amount and params[2] the order number
        // suffix.
        JSONArray arr = new JSONArray();
        // The order id is sent as "Talradex" plus params[2], so 42 gives Talradex42.
        String str = "{'access_token' : '" + escape(params[0]) + "','txn_amount':'" + escape(params[1]) + "','order_id' : 'Talradex" + escape(params[2]) + "'}";
        arr.put(str);
        // the access token is masked in the log
        Log.e("Paytm pre auth", str.replace("'access_token' : '" + escape(params[0]) + "'", "'access_token' : '***'"));

        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("paytm.response", "pre_Auth", arr);
            Log.e("Paytm pre auth", data.toString());
            // The reply must also contain no "error" anywhere in its text. A missing result or
            // STATUSMESSAGE throws JSONException, which is caught below and ends in null.
            if (!data.toString().contains("error") && data.getJSONObject("result").getString("STATUSMESSAGE").contains("SUCCESS")) {
                // Both ids are stored only on this success branch and before "preauth" is returned
                // to the listener.
                Utils.save_data("order_id"  , data.getJSONObject("result").getString("ORDER_ID"));
                Utils.save_data("preauth_id"  , data.getJSONObject("result").getString("PREAUTH_ID"));
                Log.e("Paytm pre auth" , "success");
                return "preauth";
            }
        } catch (JSONException e) {
            e.printStackTrace();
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
     * Backslashes are escaped before single quotes, so a value like it's reaches the server as
     * it\'s inside its quoted field.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
}
