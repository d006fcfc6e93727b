/*
 * Sends a new name, email and image string for the current user to res.users.update_user_info and
 * reports the outcome. The constructor shows the progress indicator and onPostExecute hides it,
 * then passes "true" or "false" to the listener. When the server answers true, the cached user
 * model takes the new name and email and is saved under k_user_data; the image is sent but not
 * stored locally.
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

public class UpdateUserInfo extends AsyncTask<String, Void, Boolean> {
    Activity activity;
    Utils.OnTaskCompleted listener;

    public UpdateUserInfo(Activity activity, Utils.OnTaskCompleted listener) {
        this.activity = activity;
        this.listener = listener;
        Utils.progress(activity, 0);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        JSONArray jsonArray = new JSONArray();
        // Arguments are expected in the order name, email, image. Each is escaped so that a quote
        // inside a value cannot end its quoted field.
        String user = "{'name' : '" + escape(args[0]) + "', 'email' : '" + escape(args[1]) + "', 'user_img' : '" + escape(args[2]) + "' }";
        jsonArray.put(user);
        Log.e("UpdateUserInfoTask", user);
        JSONObject data = new JSONObject();

        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, "park");

            data = Constant.getOdoo().call_kw("res.users", "update_user_info", jsonArray);

            Log.e("UpdateUserInfoTask", data.toString());

            // Only a result of "true", in any letter case, counts as success. A missing result key
            // throws, and that path ends in false.
            if (Boolean.parseBoolean(data.getString("result"))) {
                Constant.user_model.setName(args[0]);
                Constant.user_model.setEmail(args[1]);
                Utils.save_data("k_user_data", Constant.getGson().toJson(Constant.user_model));
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String escape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        Utils.progress(activity, 1);
        // Every path in doInBackground returns a non-null Boolean, so toString is never called on
        // null here.
        listener.onTaskCompleted(aBoolean.toString());
    }
}
