/*
 * Deletes a parking spot by id through the Odoo "parking.spot" model's delete_parking method, with
 * params[0] as the spot id. A progress indicator runs from onPreExecute until onPostExecute, and
 * the constructor records the caller's type in the static Spot_list.type. The listener receives
 * "OK" on success and one of the "deleting parking" messages otherwise. Nothing local is removed
 * here.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.Spot_list;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Delete_spot extends AsyncTask<String,Void,String> {
    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data=new JSONObject();

    public Delete_spot(Activity activity, Utils.OnTaskCompleted listener,int type){
        this.activity=activity;
        this.listener=listener;
        Spot_list.type=type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... params) {
        JSONArray arr=new JSONArray();
        String json="{'spot_id' : '"+quote(params[0])+"'}";
        arr.put(json);
        Log.e("Delete_Parking",json);

        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD,Constant.DBNAME);
            data=Constant.getOdoo().call_kw("parking.spot","delete_parking",arr);

            Log.e("Delete_Parking", data.toString());

            // Failure is detected by searching the whole response text for "error", not by
            // checking for an error key.
            if(!data.toString().contains("error"))
            {
                // Reading status with getString and testing contains accepts a boolean true as
                // well as any string containing "true".
                if(data.getJSONObject("result").getString("status").contains("true"))
                {
                    return "OK";
                }
                return "Error in deleting parking";
            }
            else{
                return "Error in deleting parking";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "error in deleting parking";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Error in deleting parking";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The indicator is hidden before the listener runs.
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);
    }

    /**
     * Backslashes must be doubled first, or the backslashes inserted before quotes and line breaks
     * would be doubled too. For example, it's becomes it\'s.
     */
    private static String quote(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
