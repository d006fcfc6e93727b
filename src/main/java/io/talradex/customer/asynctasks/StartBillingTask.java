/*
 * Starts billing for a session through start_billing. On success it stores the returned meter in
 * Constant.meter_model, persists it with a map_drawn flag, and moves the app state to
 * METER_STARTED. The constructor writes type into the static MainActivity.task_type. onPreExecute
 * shows progress, and onPostExecute hides it and gives the listener the reply, or null, as text.
 * No authenticate call is made before call_kw.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.models.Meter_model;
import io.talradex.customer.models.States;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartBillingTask extends AsyncTask<String, Boolean, JSONObject> {
    private String address = "";
    private Activity activity;
    Utils.OnTaskCompleted taskCompleted;

    public StartBillingTask(Activity activity, int type, Utils.OnTaskCompleted taskCompleted) {
        this.activity = activity;
        MainActivity.task_type = type;
        this.taskCompleted = taskCompleted;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONArray arr = new JSONArray();
        JSONObject data;
        // params[0] is the session id, placed inside single quotes without escaping.
        String s = "  {'session_id' : '" + params[0] + "'}";
        Log.e("Start my meter request", s);
        arr.put(s);
        try {
            data = Constant.getOdoo().call_kw("need.to.park", "start_billing", arr);
            Log.e("Start my meter response", data.toString());

            try {
                // The substring "error" anywhere in the reply skips all saving, and the method
                // returns null.
                if (!data.toString().contains("error")) {

                    // Only the "result" object is parsed into Meter_model. If it has the wrong
                    // shape, JsonSyntaxException is caught just below, state stays unchanged and
                    // null is returned.
                    Constant.meter_model = Constant.getGson().fromJson(data.getJSONObject("result").toString(), Meter_model.class);
                    // The meter and the map_drawn flag are saved before the state changes.
                    // save_state runs last, so the stored state matches Constant.state once the
                    // meter is already persisted.
                    Utils.save_data("meter_model", Constant.getGson().toJson(Constant.meter_model));
                    Utils.save_data("map_drawn", "true");
                    Log.e("StartBillingTask", "map_drawn is true");
                    Constant.state = States.METER_STARTED;
                    Utils.save_state();
                    return data;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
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
    public void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        Utils.progress(activity, 1);
        // result + "" turns a null result into the text "null", so the listener always gets a
        // non-null string.
        taskCompleted.onTaskCompleted(result + "");
    }

    @Override
    protected void onPreExecute() {
        Utils.progress(activity, 0);
        super.onPreExecute();
    }
}
