/*
 * Removes one schedule from a parking spot through the Odoo "parking.schedule" model's
 * delete_schedule method. params are the spot id, then the schedule id, each escaped by quote
 * before going into a single-quoted JSON-like string. The listener is told "OK" on success rather
 * than null, and every failure path yields an error sentence. The constructor always sets the
 * static Edit_Spot.type to 2, and no progress indicator is shown.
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

public class Delete_schedule extends AsyncTask<String,Void,String> {
    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data=new JSONObject();

    public Delete_schedule(Activity activity, Utils.OnTaskCompleted listener){
        this.activity=activity;
        this.listener=listener;
        Edit_Spot.type=2;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        JSONArray arr=new JSONArray();
        String json="{'spot_id' : '"+quote(params[0])+"','schedule_id' : '"+quote(params[1])+"'}";
        arr.put(json);
        Log.e("Delete_Schedule",json);

        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD,Constant.DBNAME);
            data=Constant.getOdoo().call_kw("parking.schedule","delete_schedule",arr);

            Log.e("Delete_Schedule", data.toString());

            // A substring match for "error" over the whole response decides failure, so the word
            // appearing in any field counts.
            if(!data.toString().contains("error"))
            {
                // getString renders a boolean true as "true", so contains matches either form.
                if(data.getJSONObject("result").getString("status").contains("true"))
                {
                    return "OK";
                }
                return "Error in deleting Schedule";
            }
            else{
                return "Error in deleting Schedule";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON errors return the lowercase variant; I/O and other exceptions reach the
            // final return.
            return "error in deleting Schedule";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Error in deleting Schedule";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        listener.onTaskCompleted(s);
    }

    /**
     * Backslashes are escaped first so that the backslashes added for quotes and line breaks are
     * not doubled again. A null value passes through and is concatenated as the text "null".
     */
    private static String quote(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
