/*
 * Rejects the current parking spot in the background and records the spot the server sends back.
 * doInBackground authenticates against the literal database name "park" and calls reject_spot on
 * need.to.park with the session id and a reason. It replaces the reply with its result object,
 * then saves spot_id and that whole object. onPostExecute inspects the returned object; text
 * containing "error" reaches the listener with an "error:" prefix.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.receivers.Alarm;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reject_a_spotTask extends AsyncTask<String, Boolean, JSONObject> {

    Activity activity;
    Utils.OnTaskCompleted onTaskCompleted;
    private long time;
    private Calendar calendar;

    public Reject_a_spotTask(Activity activity, Utils.OnTaskCompleted onTaskCompleted, int type) {
        this.activity = activity;
        this.onTaskCompleted = onTaskCompleted;
        // Sets the shared static MainActivity.task_type; this task starts no Utils.progress call.
        MainActivity.task_type = type;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONArray args = new JSONArray();
        JSONObject data = new JSONObject();

        // params[0] is the session id and params[1] the reason for rejection.
        String str = "{'session_id' : '" + escape(params[0]) + "', 'reason_for_rejection' : '" + escape(params[1]) + "' }";
        args.put(str);

        try {
            calendar = Calendar.getInstance();
            time = calendar.getTimeInMillis();

            // Unlike the other tasks here, the database name is the literal "park" rather than
            // Constant.DBNAME.
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, "park").toString();
            data = Constant.getOdoo().call_kw("need.to.park", "reject_spot", args);
            Log.e("BookspotTask", data.toString());

            // From here on data is the result object, not the whole reply. A reply without result
            // throws JSONException while data still holds the full reply.
            data = data.getJSONObject("result");

            Utils.save_data("spot_id", data.getString("spot_id"));
            Utils.save_data("init_parking_details", data.toString());

            calendar = Calendar.getInstance();
            time = calendar.getTimeInMillis() - time;

        } catch (JSONException e) {
            // A JSON failure is only printed, so the object returned is whichever of the reply or
            // the result data held at that moment.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // no reply came: the failure goes to the listener as an error
            data = new JSONObject(Collections.singletonMap("error", String.valueOf(e)));
        }
        return data;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        // This matches "error" anywhere in the text, also the one set when the call throws
        // before replying.
        if (jsonObject.toString().contains("error")) {
            try {
                // Only a top-level "error" key is read. If the word appears only elsewhere,
                // getString throws, the exception is printed and the listener is not called.
                onTaskCompleted.onTaskCompleted("error:" + jsonObject.getString("error"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            try {
                jsonObject.getJSONObject("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Alarm.ticks is reset only on this branch, with no listener call.
            Alarm.ticks =0;
        }

    }

    private static String escape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

}
