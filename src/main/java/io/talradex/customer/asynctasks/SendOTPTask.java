/*
 * Checks a one-time code with the server method validate_user. When result.accepted is true, it
 * restarts at SplashScreen and closes this screen; otherwise it shows the otp_not_accepted toast
 * and stays. doInBackground authenticates with the Constant credentials and "park" before the
 * call. Any exception or malformed reply counts as not accepted.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import io.talradex.customer.R;
import io.talradex.customer.activities.SplashScreen;
import io.talradex.customer.utils.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendOTPTask extends AsyncTask<String, Void, Boolean> {
    Activity activity;
    String otp;

    public SendOTPTask (Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // aBoolean cannot be null, because doInBackground returns either getBoolean's value or
        // false.
        if(aBoolean) {
            Log.e("sendOTP", "otp was ok");
            Intent i = new Intent(activity, SplashScreen.class);
            // CLEAR_TOP removes activities above an existing SplashScreen in its task. finish()
            // then closes this screen so Back does not return to code entry.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
            activity.finish();
        }
        else {
            Toast.makeText(activity, activity.getString(R.string.otp_not_accepted), Toast.LENGTH_SHORT).show();
            Log.e("sendOTP", "otp was not ok");
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        otp = params[0];
        Log.e("SendOTPTask", "Message "+params[0]+" received");

        JSONArray arr = new JSONArray();
        // The code goes inside single quotes without escaping, as the one string argument of
        // call_kw.
        String s = "{'otp' : '"+ params[0] +"' }";
        arr.put(s);
        Log.e("SendOTP", s);
        JSONObject data = new JSONObject();
        try {

            String r = "Logging in with username: "+Constant.USERNAME;
            Log.e("SendOTP:doInBackground", r);
            r = Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, "park").toString();
            Log.e("sendOTP", r);
            data = Constant.getOdoo().call_kw("need.to.park", "validate_user", arr);
            Log.e("sendOTP", data.toString());
            // The reply must hold a "result" object with a boolean "accepted". An error reply or a
            // missing key throws JSONException, and the method returns false.
            data = data.getJSONObject("result");
            return data.getBoolean("accepted");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
