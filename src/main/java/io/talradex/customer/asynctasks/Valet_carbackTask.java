/*
 * Asks the server to bring a valet car back by calling valet.session.request_carback with the pin
 * coordinates, the user coordinates and the session id. The constructor stores the task type in
 * MainActivity.task_type. Progress is shown before the request and hidden after it. A successful
 * result object is parsed into Constant.driver_model2, saved under driver_model2, and its JSON
 * text is handed to the listener; an error reply or any exception hands the listener null.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.models.Driver_detail_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Valet_carbackTask extends AsyncTask<String, Void, String> {
    JSONObject data = new JSONObject();
    Activity activity;
    Utils.OnTaskCompleted listener;

    /**
     * The type is written to a static field when the task is constructed, before execute runs.
     * Each later construction overwrites the value.
     */
    public Valet_carbackTask(Activity activity, Utils.OnTaskCompleted listener, int type) {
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
    protected String doInBackground(String... args) {
        JSONArray dataArray = new JSONArray();
        // Expected args are pin_x, pin_y, valet_session_id, user_x and user_y. All are sent as
        // quoted strings.
        String request = "{'pin_x' : '"+escape(args[0])+"', 'pin_y' : '"+escape(args[1])+"', 'valet_session_id' : '"+escape(args[2])+"','user_x' : '"+escape(args[3])+"', 'user_y' : '"+escape(args[4])+"'}";
        dataArray.put(request);
        Log.e("Request Carback", request);

        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("valet.session", "request_carback", dataArray);
            Log.e("Request Carback", data.toString());
            // Any occurrence of "error" anywhere in the response text, whether in a key or a
            // value, counts as failure.
            if (data.toString().contains("error")) {
                return null;
            } else {
                // The result object is parsed into the driver model and then serialized again with
                // Gson, so the saved copy holds only what the model's fields capture.
                Constant.driver_model2 = Constant.getGson().fromJson(data.getJSONObject("result").toString(), Driver_detail_Model.class);
                Utils.save_data("driver_model2", Constant.getGson().toJson(Constant.driver_model2));
                return data.getJSONObject("result").toString();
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

    private static String escape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);
    }
}
