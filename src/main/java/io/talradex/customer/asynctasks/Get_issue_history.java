/*
 * Loads the user's issue history from the Odoo "contact.us" model's get_issue_history method with
 * no arguments and passes the "result" value to the listener as text. A progress indicator covers
 * the call. Every failure path yields the same "Failed to fetch, Please Try Again!!" message, so
 * the listener can compare against that one string.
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

public class Get_issue_history extends AsyncTask<String,Void,String> {
    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data=new JSONObject();

    public Get_issue_history(Activity activity, Utils.OnTaskCompleted listener){
        this.activity=activity;
        this.listener=listener;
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
        Log.e("issue History",json);

        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD,Constant.DBNAME);
            data=Constant.getOdoo().call_kw("contact.us","get_issue_history",arr);

            Log.e("issue History",data.toString());
 // The failure message is returned early only when the response holds both that sentence and the
 // word "error". Otherwise "result" is read, and if it is missing the JSONException leads to the
 // same message.
 if(data.toString().contains("Failed to fetch, Please Try Again!!")&&data.toString().contains("error"))
            {
                return "Failed to fetch, Please Try Again!!";
            }
            else{
                return data.getString("result");
            }


        } catch (JSONException e) {
            e.printStackTrace();
            return "Failed to fetch, Please Try Again!!";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // I/O and other exceptions also end here with the same message.
        return "Failed to fetch, Please Try Again!!";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
        listener.onTaskCompleted(s);
    }
}
