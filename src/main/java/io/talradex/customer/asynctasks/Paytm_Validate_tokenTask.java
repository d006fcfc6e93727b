/*
 * Checks a Paytm access token with the "validate_token" method of "paytm.response". It reports
 * "token" to the listener when the response has no error, or null otherwise. Paired progress calls
 * bracket the work.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Paytm_Validate_tokenTask extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data = new JSONObject();

    public Paytm_Validate_tokenTask(Activity activity, Utils.OnTaskCompleted listener){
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
        String vals = "{'access_token' : '"+quote(strings[0])+"'}";
        parameters.put(vals);
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("paytm.response", "validate_token", parameters);
            Log.e("Paytm token validation", data.toString());
            // Only the absence of "error" anywhere in the response text is checked. The result's
            // contents are not read, so any error-free answer counts as valid.
            if(data.toString().contains("error") == false){
                result  = "token";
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

    /**
     * Same escaping as in the other tasks; a null input becomes the text "null".
     */
    private static String quote(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
