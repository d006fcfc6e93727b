/*
 * Requests statistics for one parking spot from the Odoo "parking.spot" model's get_stats method.
 * params are the spot id, stats type and month-year, in that order. The "result" object goes to
 * the listener as text. If the response lacks the word "result" the listener gets "error in
 * fetching data", and after an exception it gets null. The constructor stores the caller's type in
 * Custom_SupplyAdapter.type.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.adapters.Custom_SupplyAdapter;
import io.talradex.customer.models.Address_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Get_stats extends AsyncTask<String,Void,String> {
    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data=new JSONObject();
    /**
     * Static, so a single value is shared by every user of the class.
     */
    public static Address_Model.Month_vals month_vals;

    public Get_stats(Activity activity, Utils.OnTaskCompleted listener,int type){
        this.activity=activity;
        this.listener=listener;
        Custom_SupplyAdapter.type=type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... params) {

        JSONArray arr=new JSONArray();
        String json="{'spot_id' : '"+quote(params[0])+"', 'stats_type' : '"+quote(params[1])+"', 'month_year' : '"+quote(params[2])+"'}";
        arr.put(json);
        Log.e("GetstatsTask",json);

        try {

            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD,Constant.DBNAME);
            data=Constant.getOdoo().call_kw("parking.spot","get_stats",arr);

            Log.e("GetStats", data.toString());

            // If the response contains "result" but its value is not an object, getJSONObject
            // throws and the task ends with the null return.
            if(data.toString().contains("result"))
            {
                return data.getJSONObject("result").toString();
            }
            else{
                return "error in fetching data";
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
        // Hides the indicator shown in onPreExecute before passing the text on.
        Utils.progress(activity,1);
        listener.onTaskCompleted(s);

    }

    /**
     * Backslashes are escaped first so the escapes added for quotes and line breaks stay single.
     */
    private static String quote(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


}
