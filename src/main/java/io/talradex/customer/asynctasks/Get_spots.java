/*
 * Fetches the user's parking spots from the Odoo "parking.spot" model's get_spots method and
 * passes the whole response text, not just its result, to the listener. The constructor clears
 * Constant.new_user and stores the caller's type in Spot_list.type. A progress indicator covers
 * the call. The listener receives the full JSON, "error in fetching data", or null after an
 * exception.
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

public class Get_spots extends AsyncTask<String,Void,String> {
    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data=new JSONObject();

    public Get_spots(Activity activity, Utils.OnTaskCompleted listener,int type){
        this.activity=activity;
        this.listener=listener;
        Constant.new_user=false;
        Spot_list.type=type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity,0);
    }

    @Override
    protected String doInBackground(String... params) {

        JSONArray arr=new JSONArray();
        String json="{}";
        arr.put(json);
        Log.e("GetSpotTask",json);
        try {

            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD,Constant.DBNAME);
            data=Constant.getOdoo().call_kw("parking.spot","get_spots",arr);

            Log.e("GetSpot", data.toString());

            // Success means the word "result" appears anywhere in the response text, so the
            // listener must parse the full object itself.
            if(data.toString().contains("result"))
            {
                return data.toString();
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

        // Reached only after an exception.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);
    }
}
