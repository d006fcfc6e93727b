/*
 * Stops billing for a session through stop_billing and copies the closing figures into the shared
 * booking and user models, saving both. The constructor writes type into MainActivity.task_type.
 * onPreExecute shows progress, and onPostExecute hides it and calls the listener. The listener
 * gets null on success and "Error in stop billing" otherwise, so null is the success signal.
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

public class StopBillingTask extends AsyncTask<String, Void, String> {

    /**
     * Holds the last server reply; it starts empty and is replaced by call_kw's result.
     */
    JSONObject data = new JSONObject();
    Activity activity;
    Utils.OnTaskCompleted listener;

    public StopBillingTask(Activity activity, Utils.OnTaskCompleted listener, int type) {
        this.activity = activity;
        this.listener = listener;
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
        String s = "{'session_id' : '" + params[0] + "'}";
        Log.e("Stop billing request", s);
        arr.put(s);

        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("need.to.park", "stop_billing", arr);
            Log.e("Stop billing response", data.toString());

            // The reply is accepted when it has no "error", or when it has "error" but also
            // contains "withdrawing". In both cases the "result" fields must exist, or a
            // JSONException leads to the error text.
            if (!data.toString().contains("error") || (data.toString().contains("error") && data.toString().contains("withdrawing"))) {
                // Reads end_time, ttl_amt, used_time and due_amt from result. ttl_amt comes as a
                // string, so "12.50" parses to 12.5 and non-numeric text throws. An exception
                // partway leaves the earlier setters applied in memory, but nothing is saved.
                Constant.booking_model.setOuttime(data.getJSONObject("result").getString("end_time"));
                Constant.booking_model.setTotal_amt(Double.parseDouble(data.getJSONObject("result").getString("ttl_amt")));
                Constant.booking_model.setTotal_dur(data.getJSONObject("result").getString("used_time"));
                Constant.booking_model.setDue_amt(data.getJSONObject("result").getDouble("due_amt"));

                // The same due_amt is copied to the user's due so the saved user and booking
                // agree.
                Constant.user_model.setDue(data.getJSONObject("result").getDouble("due_amt"));
                Utils.save_data("k_user_data", Constant.getGson().toJson(Constant.user_model));

                Utils.save_data("booking_model", Constant.getGson().toJson(Constant.booking_model));
                // Returning null rather than a message is how the listener learns that stopping
                // succeeded.
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "Error in stop billing";
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);
    }
}
