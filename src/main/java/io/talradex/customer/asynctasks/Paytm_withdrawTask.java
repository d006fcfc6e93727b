/*
 * Captures a pre-authorized payment as a withdrawal in the background. doInBackground sends seven
 * values, authenticates with the Constant credentials and calls withdraw_capture on
 * paytm.response. On success it parses the result with Gson into a Paytm_Withdraw_Model, kept in
 * the static Constant.paytm_withdraw_model. onPostExecute ends the progress begun in onPreExecute
 * and passes "withdraw" or null to the listener.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.models.Paytm_Withdraw_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Paytm_withdrawTask extends AsyncTask<String, Void, String>{
    Activity activity;
    Utils.OnTaskCompleted listener;

    JSONObject data = new JSONObject();

    public Paytm_withdrawTask(Activity activity, Utils.OnTaskCompleted listener, int type) {
        this.activity = activity;
        this.listener = listener;
        // Writes the shared static MainActivity.task_type when the task is built, before it
        // executes.
        MainActivity.task_type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... params) {
        JSONArray arr = new JSONArray();
        // Order ids here use the upper-case prefix "TALRADEX", so 42 gives TALRADEX42, while the
        // pre-auth task uses "Talradex".
        String str = "{'access_token' : '" + escape(params[0]) + "','txn_amount':'" + escape(params[1]) + "','cust_id' : '" + escape(params[2]) + "','preauth_id' : '" + escape(params[3]) + "','order_id' : 'TALRADEX" + escape(params[4]) + "','app_ip' : '" + escape(params[5]) + "', 'user_phone' : '" + escape(params[6]) + "'}";
        arr.put(str);
        // the access token is masked in the log
        Log.e("Paytm withdraw", str.replace("'access_token' : '" + escape(params[0]) + "'", "'access_token' : '***'"));
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("paytm.response", "withdraw_capture", arr);
            Log.e("Paytm withdraw", data.toString());
            // Unlike the pre-auth check, "SUCCESS" may appear in any field of result, because the
            // whole result text is searched.
            if (!data.toString().contains("error") && data.getJSONObject("result").toString().contains("SUCCESS")) {
                // The model sits in a static field, so each later successful withdrawal replaces
                // it.
                Constant.paytm_withdraw_model = Constant.getGson().fromJson(data.getJSONObject("result").toString()  , Paytm_Withdraw_Model.class);
                return "withdraw";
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
     * Turns null into the text null and escapes backslashes before single quotes, as the other
     * tasks here do.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
}
