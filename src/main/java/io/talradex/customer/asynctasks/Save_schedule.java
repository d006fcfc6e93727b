/*
 * Sends one schedule payload to the create_schedule method of "parking.schedule" and hands the
 * reply text to a listener. The constructor writes type into the static Edit_Spot.type.
 * onPreExecute shows progress with Utils.progress(activity, 0), and onPostExecute hides it with 1
 * before calling the listener.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.Edit_Spot;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Save_schedule extends AsyncTask<String, Void, String> {

    /**
     * Holds the last server reply; it starts as an empty object and is replaced by call_kw's
     * result.
     */
    JSONObject data = new JSONObject();
    Activity activity;
    Utils.OnTaskCompleted listener;

    public Save_schedule (Activity activity, Utils.OnTaskCompleted listener, int type) {
        this.activity = activity;
        this.listener = listener;
        // The value goes into the static Edit_Spot.type at construction time, before execute is
        // called.
        Edit_Spot.type = type;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... params) {
        JSONArray arr = new JSONArray();
        // params[0] is passed unchanged as the single positional argument of call_kw.
        arr.put(params[0]);
        Log.e("CreateScheduleTask", params[0]);

        try {
            // Each run authenticates first with Constant.USERNAME, Constant.PASSWORD and
            // Constant.DBNAME, so the call never depends on an earlier login by this task.
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("parking.schedule", "create_schedule", arr);
            Log.e("CreateScheduleTask", data.toString());
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception from authenticating, calling or reading lands here. The listener then gets
        // this fixed text instead of JSON, so callers must tell the two apart.
        return "error in saving schedules";
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);
    }
}
