/*
 * Submits a valet rating through valet.session.rate_valets and reports to the listener with the
 * sense reversed: null means the request succeeded and "Error" means it failed. The constructor
 * sets Constant.new_user to true. Progress is shown before the request and hidden afterwards.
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

public class Valet_rating_Task extends AsyncTask<String, Void, String> {
    JSONObject data = new JSONObject();
    Activity activity;
    Utils.OnTaskCompleted listener;

    public Valet_rating_Task(Activity activity, Utils.OnTaskCompleted listener) {
        this.activity = activity;
        this.listener = listener;
        Constant.new_user=true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... args) {
        JSONArray dataArray = new JSONArray();
        // Args are session id, rating, optional comment and rate_whom. A null or empty comment
        // leaves the key out entirely, so ("12","4","","driver") gives {'valet_session_id':
        // '12','rating' : '4','rate_whom' : 'driver'}.
        String request = "{'valet_session_id': '"+escape(args[0])+"','rating' : '"+escape(args[1])+"'"+
                (args[2]!=null && !args[2].equals("")?",'comment' : '"+escape(args[2])+"'":"")+","+
                "'rate_whom' : '"+escape(args[3])+"'}";
        dataArray.put(request);
        Log.e("VALET RatingTask", request);

        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("valet.session", "rate_valets", dataArray);
            Log.e("VALET RatingTask", data.toString());
            // Failure is detected by the substring "error" anywhere in the response, not by a
            // specific field.
            if (data.toString().contains("error")) {
                return "Error";
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "Error";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after IO or other exceptions, so every failure path yields "Error".
        return "Error";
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
