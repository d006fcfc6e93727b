/*
 * Asks the server for a manual withdrawal in the background and passes "withdraw" or null to the
 * listener. The task ignores its parameters and sends only an empty argument. It authenticates
 * with the Constant credentials before calling manually_withdraw on need.to.park. Utils.progress
 * is called with 0 before the request and with 1 after it.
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

public class Paytm_manual_withdraw extends  AsyncTask<String, Void, String>{
    Activity activity;
    Utils.OnTaskCompleted listener;

    JSONObject data = new JSONObject();

    public Paytm_manual_withdraw(Activity activity, Utils.OnTaskCompleted listener, int type) {
        this.activity = activity;
        this.listener = listener;
        // The type goes into the static MainActivity.task_type, which the other tasks here also
        // write.
        MainActivity.task_type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... strings) {
        JSONArray arr = new JSONArray();
        String str = "{}";
        arr.put(str);
        Log.e("Paytm withdraw", str);
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("need.to.park", "manually_withdraw", arr);
            Log.e("Paytm withdraw", data.toString());
            // result.status must read as true. A missing result or status throws JSONException,
            // which ends in null.
            if (!data.toString().contains("error") && data.getJSONObject("result").getBoolean("status")) {
                // Paytm_withdrawTask returns the same "withdraw" string, so the text alone does
                // not show which request ran.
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
}
