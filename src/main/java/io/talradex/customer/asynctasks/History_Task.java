/*
 * Fetches the user's history from the "need.to.park" model on a background thread and passes the
 * server's "result" string to the listener on the UI thread. Paired Utils.progress calls in
 * onPreExecute and onPostExecute bracket the work. Each run authenticates with the shared Constant
 * credentials before the call.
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

public class History_Task extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data = new JSONObject();

    public History_Task(Activity activity, Utils.OnTaskCompleted listener){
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
        JSONArray parameters = new JSONArray();
        // The method takes no filter, so an empty map is sent as the only element of the
        // positional argument array.
        String vals = "{}";
        parameters.put(vals);
        Log.e("History", vals);
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("need.to.park", "get_user_history", parameters);
            Log.e("History", data.toString());
            // A failure is detected only when the response holds both the fixed message text and
            // "error". Every failure path returns that same non-null message, so a listener must
            // compare the text rather than test for null.
            if (data.toString().contains("Failed to fetch, Please Try Again!!")&&data.toString().contains("error")){
                return "Failed to fetch, Please Try Again!!";
            }
            else {
                // A response without a "result" key throws JSONException and ends in the same
                // failure message.
                return data.getString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "Failed to fetch, Please Try Again!!";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Failed to fetch, Please Try Again!!";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);
    }
}
