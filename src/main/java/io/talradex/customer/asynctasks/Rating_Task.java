/*
 * Submits a rating in the background. doInBackground builds the argument from up to four values,
 * authenticates, and calls add_rating on parking.spot.rating. onPostExecute ends the progress
 * started in onPreExecute and forwards the outcome. Unlike the other tasks here, null means
 * success and a string means failure.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rating_Task extends AsyncTask<String, Void, String> {

    Activity activity;
    Utils.OnTaskCompleted listener;
    JSONObject data=new JSONObject();

    public Rating_Task(Activity activity, Utils.OnTaskCompleted listener, int type){
        // Sets the shared static MainActivity.task_type before storing the activity and listener.
        MainActivity.task_type=type;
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
                   // 0    ->type
                   // 1    ->id
                   // 2    ->rating
                   // 3    ->comment
         JSONArray arr = new JSONArray();
        String str = "{'type': '" + escape(params[0])  + "','id' : '" + escape(params[1]) + "', 'rating' : '" + escape(params[2]) +"'" ;

        // The comment field is added only when params[3] is non-null and non-empty. Type spot, id
        // 7, rating 4 and an empty comment give {'type': 'spot','id' : '7', 'rating' : '4'}.
        if(params[3]!=null && !params[3].equals("")) str += ","+"'comment' : '" + escape(params[3]) + "'" +"}" ;
        else str += "}";
        arr.put(str);
        Log.e("RatingTask",str);
        try {

            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("parking.spot.rating", "add_rating", arr);
            Log.e("RatingTask", data.toString());
            if (!data.toString().contains("error")) {
                // null is the success signal passed on to the listener.
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure gives "error". I/O and other failures, and any reply containing
            // "error", give "Error".
            return "error";

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Error";

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Utils.progress(activity, 1);
            listener.onTaskCompleted(s);


    }

    /**
     * Backslashes are doubled before quotes are escaped, and null becomes the text null.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
}
