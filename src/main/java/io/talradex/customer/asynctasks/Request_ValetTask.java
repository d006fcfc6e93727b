/*
 * Requests a valet in the background and keeps the assigned driver's details. doInBackground sends
 * eleven values, authenticates with the Constant credentials and calls req_valet on valet.session.
 * A reply without "error" is parsed with Gson into a Driver_detail_Model, put in the static
 * Constant.driver_model1 and saved as JSON under "driver_model1". onPostExecute ends the progress
 * from onPreExecute and passes "request_valet" or null to the listener.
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

public class Request_ValetTask extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted listener;


    JSONObject data = new JSONObject();

    public Request_ValetTask(Activity activity, Utils.OnTaskCompleted listener, int type) {
        this.activity = activity;
        this.listener = listener;
        // Writes the shared static MainActivity.task_type when the task is built.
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
        // params is read by index 0 to 10: pin x, pin y, valet zone, car id, pay mode, customer
        // id, app IP, access token, phone, user x and user y.
        String str = "{'pin_x' : '" + escape(params[0])  + "', 'pin_y' : '" + escape(params[1]) + "', 'valet_zone' : '" + escape(params[2]) + "','car_id': '" + escape(params[3]) + "','paymode' : '" + escape(params[4]) + "','cust_id' : '" + escape(params[5]) +
                "', 'app_ip' : '"+ escape(params[6])+"', 'access_token' : '" + escape(params[7]) + "', 'paytm_phone' : '" + escape(params[8]) + "','user_x' : '" + escape(params[9])+ "','user_y' : '" + escape(params[10]) + "'}";
        arr.put(str);
        // the access token is masked in the log
        Log.e("Request VALET", str.replace("'access_token' : '" + escape(params[7]) + "'", "'access_token' : '***'"));
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("valet.session", "req_valet", arr);
            Log.e("Request VALET", data.toString());
            // No status is checked, so any reply without "error" in its text counts as a booking.
            // A missing result throws JSONException and ends in null.
            if (!data.toString().contains("error")) {
                Constant.driver_model1 = Constant.getGson().fromJson(data.getJSONObject("result").toString(), Driver_detail_Model.class);
                // The saved JSON is serialized again from the model, so it holds only the fields
                // Driver_detail_Model maps, not the raw reply.
                Utils.save_data("driver_model1", Constant.getGson().toJson(Constant.driver_model1));
                return "request_valet";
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

    /**
     * Escapes backslashes before single quotes; null becomes the text null.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
}
