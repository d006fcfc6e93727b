/*
 * Cancels a parking session. It authenticates with the Constant credentials and then calls
 * cancel_session on need.to.park with map coordinates, zoom, user position, a fixed spot_type of
 * "all_spots" and the session id. The listener always gets a non-null string: the raw response on
 * success or a fixed error message otherwise.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cancel_parkingTask extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted listener;
    /**
     * Holds the last server response; it is replaced on each call.
     */
    JSONObject data = new JSONObject();

    public Cancel_parkingTask(Activity activity,
                              Utils.OnTaskCompleted listener, int type) {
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
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // params needs six elements: geo_x, geo_y, zoom_level, user_x, user_y and session_id, in
        // that order.
        fields.put("geo_x", params[0]);
        fields.put("geo_y", params[1]);
        fields.put("zoom_level", params[2]);
        fields.put("user_x", params[3]);
        fields.put("user_y", params[4]);
        fields.put("spot_type", "all_spots");
        fields.put("session_id", params[5]);
        String myObj = Constant.getGson().toJson(fields);
        arr.put(myObj);
        Log.e("Cancel_Parking", myObj);

        try {
            // Authentication runs before every cancel request.
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("need.to.park", "cancel_session", arr);
            Log.e("Cancel_Parking", data.toString());
            // The listener can tell failure from success only by comparing against "Error in
            // cancelling parking", because success passes the whole response text.
            return !data.toString().contains("error") ? data.toString() : "Error in cancelling parking";
        } catch (JSONException e) {
            e.printStackTrace();
            return "Error in cancelling parking";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Error in cancelling parking";
    }

    @Override
    protected void onPostExecute(String data) {
        super.onPostExecute(data);
        Utils.progress(activity, 1);
        listener.onTaskCompleted(data);
    }
}
