/*
 * Verifies a Paytm OTP through the "otp_verify" method of "paytm.response". On success it stores
 * the returned access token and customer id with Utils.save_data. The listener gets "OK" on
 * success and null on every other outcome, and paired progress calls bracket the work.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;

import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Otp_verify_paytmTask extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data = new JSONObject();

    public Otp_verify_paytmTask(Activity activity, Utils.OnTaskCompleted listener){
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        JSONArray parameters = new JSONArray();
        // strings[0] is the OTP and strings[1] the state value; both must be present.
        String vals = "{'otp' : '"+quote(strings[0])+"', 'state' : '"+quote(strings[1])+"'}";
        parameters.put(vals);
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("paytm.response", "otp_verify", parameters);
            // Success needs no "error" text anywhere in the response and an "access_token" inside
            // the result.
            if(data.toString().contains("error") == false && data.getJSONObject("result").toString().contains("access_token")){
                // The token is saved before the owner id is read. So a result without
                // "resourceOwnerId" leaves the new token saved while result stays null.
                Utils.save_data("access_token", data.getJSONObject("result").getString("access_token"));
                Utils.save_data("cust_id", data.getJSONObject("result").getString("resourceOwnerId"));
                result  = "OK";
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
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);
    }

    private static String quote(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
