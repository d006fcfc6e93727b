/*
 * Sets a spot's favourite flag through fav_spot on "res.users" and reports the outcome to a
 * listener as the text "true" or "false". The constructor writes type into MainActivity.task_type.
 * params are the spot id, the type and the favourite value in that order, each quoted without
 * escaping.
 */
package io.talradex.customer.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Toggle_fav_task extends AsyncTask<String, Void, Boolean> {

    Utils.OnTaskCompleted onTaskCompleted;

    public Toggle_fav_task(Utils.OnTaskCompleted onTaskCompleted, int type) {
        this.onTaskCompleted = onTaskCompleted;
        MainActivity.task_type = type;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String s = "{'spot_id' : '" + params[0] + "', 'type' : '" + params[1] + "','favourite' : '" + params[2] + "'}";
        JSONArray arr = new JSONArray();
        arr.put(s);
        Log.e("TogglefavouriteTask", s);
        JSONObject data = new JSONObject();
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, "park").toString();
            data = Constant.getOdoo().call_kw("res.users", "fav_spot", arr);
            Log.e("ToggleFavouriteTask", data.toString());
            // If the substring "error" appears anywhere in the reply, "result" is never read and
            // the method falls through to false.
            if (!data.toString().contains("error"))
                return data.getBoolean("result");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including a non-boolean "result", also ends here, so the listener cannot
        // tell a refusal from a failure.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        // The listener is called before super; aBoolean + "" yields "true" or "false".
        onTaskCompleted.onTaskCompleted(aBoolean + "");
        super.onPostExecute(aBoolean);
    }
}
