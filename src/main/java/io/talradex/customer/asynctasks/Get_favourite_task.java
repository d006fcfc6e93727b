/*
 * Requests favourite parking spots from the Odoo "res.users" model's get_fav_spots method for the
 * required hours given in params[0]. The raw "result" value is handed to the listener as a string.
 * The constructor clears the shared Constant.new_user flag, and a progress indicator covers the
 * call. The listener receives the result text, "error in fetching data" when the response mentions
 * "error", or null after any exception.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Get_favourite_task extends AsyncTask<String,Void,String> {
    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data=new JSONObject();

    public Get_favourite_task(Activity activity, Utils.OnTaskCompleted listener){
        this.activity=activity;
        this.listener=listener;
        Constant.new_user=false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity,0);
    }

    @Override
    protected String doInBackground(String... params) {
        JSONArray arr=new JSONArray();
        String json="{'req_hours' : '"+quote(params[0])+"'}";
        arr.put(json);
        Log.e("GetFavourite_spots",json);

        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD,Constant.DBNAME);
            data=Constant.getOdoo().call_kw("res.users","get_fav_spots",arr);

            Log.e("Get Favourite spots",data.toString());

            // The check is a substring match over the whole response, so a result that merely
            // contains the word "error" is also refused.
            if(!data.toString().contains("error"))
            {
                // getString returns the value converted to text, so arrays and objects arrive as
                // JSON strings for the listener to parse.
                return data.getString("result");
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

    private static String quote(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
