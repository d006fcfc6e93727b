/*
 * Queries the Paytm wallet balance through the "check_balance" method of "paytm.response" and
 * saves it under "paytm_balance" with Utils.save_data. The listener gets "balance" when a balance
 * was saved and null otherwise. The constructor sets MainActivity.task_type from its argument, and
 * no progress indicator is shown.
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

public class Paytm_Check_balanceTask extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data = new JSONObject();

    public Paytm_Check_balanceTask(Activity activity, Utils.OnTaskCompleted listener, int task_type){
        this.activity = activity;
        this.listener = listener;
        MainActivity.task_type = task_type;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        JSONArray parameters = new JSONArray();
        // strings[0] is the access token, escaped for the single-quoted map.
        String vals = "{'access_token' : '"+quote(strings[0])+"'}";
        parameters.put(vals);
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("paytm.response", "check_balance", parameters);
            Log.e("Paytm Check balance", data.toString());
            // The balance is saved only when the response has no "error" text and the result's
            // STATUS contains "ACTIVE". A missing STATUS or WALLETBALANCE throws JSONException and
            // leaves result null.
            if(data.toString().contains("error") == false && data.getJSONObject("result").getString("STATUS").contains("ACTIVE")){
                // The balance is stored as the raw string from the response, not parsed as a
                // number.
                Utils.save_data("paytm_balance", data.getJSONObject("result").getString("WALLETBALANCE"));
                result  = "balance";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        listener.onTaskCompleted(s);
    }

    private static String quote(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
