/*
 * Asks the Odoo "vehicle" model's delete_vehicle method to remove one car by id, with params[0] as
 * the car id. On success it drops the car at Constant.position from the shared Constant.arr_car
 * list. The listener receives null for success and an error message otherwise. No progress
 * indicator is shown, and the constructor's type is stored in the static Car_form.type.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.Car_form;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Delete_car extends AsyncTask<String,Void,String> {
    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data=new JSONObject();

    public Delete_car(Activity activity, Utils.OnTaskCompleted listener, int type){
        this.activity=activity;
        this.listener=listener;
        Car_form.type=type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        JSONArray arr=new JSONArray();
        String json="{'car_id' : '"+quote(params[0])+"'}";
        arr.put(json);
        Log.e("Delete_Car",json);

        try {

            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD,Constant.DBNAME);
            data=Constant.getOdoo().call_kw("vehicle","delete_vehicle",arr);

            Log.e("Delete_Car", data.toString());

            // Any occurrence of the word "error" anywhere in the response text, including inside
            // values, is treated as failure.
            if(!data.toString().contains("error"))
            {
                // status is read as a string and tested with contains, so a boolean true (rendered
                // as "true") and a string containing "true" both pass.
                if(data.getJSONObject("result").getString("status").contains("true"))
                {
                    // The local list changes only after the server confirms. The index comes from
                    // the shared Constant.position, which the caller must set before running the
                    // task. An out-of-range index is caught and logged, and the task still reports
                    // success.
                    try {
                        Constant.arr_car.remove(Constant.position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                return "Error in deleting car";
            }
            else{
                return "Error in deleting car";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors return the lowercase text; I/O and other exceptions reach the final
            // return instead.
            return "error in deleting car";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Error in deleting car";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        listener.onTaskCompleted(s);
    }

    private static String quote(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
