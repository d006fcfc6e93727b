/*
 * Changes the price of a parking spot in the background. doInBackground sends the spot id and the
 * new price, authenticates, and calls change_price on parking.spot. onPostExecute ends the
 * progress started in onPreExecute and gives the listener either the new price or an error
 * message. The type goes into the static Custom_SupplyAdapter.type, not MainActivity.task_type.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.adapters.Custom_SupplyAdapter;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Price_change_Task extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted listener;

    JSONObject data = new JSONObject();

    public Price_change_Task(Activity activity, Utils.OnTaskCompleted listener, int type) {
        this.activity = activity;
        this.listener = listener;
        Custom_SupplyAdapter.type = type;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... params) {
        JSONArray arr = new JSONArray();
        // params[0] is the spot id and params[1] the new price.
        String str = "{'spot_id' : '" + escape(params[0]) + "','price' : '" + escape(params[1]) + "'}";
        arr.put(str);
        Log.e("Change_Parking_price", str);
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("parking.spot", "change_price", arr);
            Log.e("Change_Parking_price", data.toString());
            // No status field is checked: any reply without "error" in its text counts as applied.
            if (!data.toString().contains("error")) {

                // Built from the raw, unescaped price, so a price of 50 yields "price:50".
                return "price:" + params[1];
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure gives this lower-case message. I/O and other failures, and replies
            // containing "error", give the capitalised one at the end.
            return "error in changing price";

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Error in changing price";

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);


    }

    /**
     * Escapes backslashes, then single quotes, so each value stays inside its quoted field.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
}
