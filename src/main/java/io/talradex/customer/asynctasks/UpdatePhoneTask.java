/*
 * Asks update_user_info whether a phone number can be set for the user. If result.available is
 * true, it stores the number as the username in Constant.user_model, saves the user, and
 * onPostExecute opens OTPScreen. Otherwise, or on any exception, the phone_exists_on_server toast
 * is shown. It authenticates with the Constant credentials and "park" before the call.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import io.talradex.customer.R;
import io.talradex.customer.activities.OTPScreen;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneTask extends AsyncTask<String, Void, Boolean> {
    Activity activity;

    public UpdatePhoneTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // aBoolean cannot be null, because doInBackground returns either getBoolean's value or
        // false.
        if(aBoolean) {
            activity.startActivity(new Intent(activity, OTPScreen.class));
        }
        else {
            Toast.makeText(activity, activity.getString(R.string.phone_exists_on_server), Toast.LENGTH_SHORT).show();
          }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Log.e("PhoneCheckTask", "Phone "+params[0]+" received");
        JSONArray arr = new JSONArray();
        // The phone number goes inside single quotes without escaping, as the one argument of
        // call_kw.
        String s = "{'phone' : '"+ params[0] +"' }";
        arr.put(s);
        Log.e("PhoneCheckTask", s);
        JSONObject data = new JSONObject();
        try {

            String r = "Logging in with username: "+Constant.USERNAME;
            Log.e("UpdatePhone:do", r);
            r = Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, "park").toString();
            Log.e("UpdatePhoneTask", r);
            data = Constant.getOdoo().call_kw("need.to.park", "update_user_info", arr);
            Log.e("UpdatePhoneTask", data.toString());
            // The reply must hold a "result" object with a boolean "available"; otherwise a
            // JSONException makes the method return false.
            data = data.getJSONObject("result");
            if (data.getBoolean("available")) {
                // Username and password are set together and saved under "k_user_data" before
                // returning, so OTPScreen starts with the updated user already stored.
                Constant.user_model.setUname(params[0]);
                // The password stays the one the server issued (Validate_User), the one just used.
                Constant.user_model.setPwd(Constant.PASSWORD);
                Utils.save_data("k_user_data", Constant.getGson().toJson(Constant.user_model));
                Log.e("UpdatePhoneTask", "Updated Username and Password");
            }
            // Reads "available" again, giving the same value that chose the branch above.
            return data.getBoolean("available");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
