/*
 * Checks a one-time code for a login through res.users.validate_user. When the result's accepted
 * flag is true, it copies password, email, login and name into Constant.user_model. It then
 * switches the global credentials to the new password and the model's username, and saves the
 * model under k_user_data. The listener receives null on acceptance and "OTP did not match"
 * otherwise, including when the request or parsing fails.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;

import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Validate_User extends AsyncTask<String, Void, String> {
    JSONObject data = new JSONObject();
    Activity activity;
    Utils.OnTaskCompleted listener;

    public Validate_User(Activity activity, Utils.OnTaskCompleted listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity, 0);
    }

    @Override
    protected String doInBackground(String... args) {
        JSONArray dataArray = new JSONArray();
        // args[0] is the login and args[1] is the code.
        String request = "{'login' : '"+escape(args[0])+"', 'otp' : '"+escape(args[1])+"' }";
        dataArray.put(request);

        try {
            // Authenticates with the credentials held before validation; they are replaced only
            // once the code is accepted.
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            JSONObject json = Constant.getOdoo().call_kw("res.users", "validate_user", dataArray);
            // A missing result or accepted key throws JSONException, which ends in the same
            // mismatch message.
            if(json.getJSONObject("result").getBoolean("accepted")){
                json = json.getJSONObject("result");
                Constant.user_model.setPwd(json.getString("password"));
                Constant.user_model.setEmail(json.getString("email"));
                Constant.user_model.setPhone(json.getString("login"));
                Constant.user_model.setName(json.getString("name"));
                Constant.PASSWORD = Constant.user_model.getPwd();
                // USERNAME is taken from getUname, not from the login just received; that login is
                // stored in the phone field.
                Constant.USERNAME = Constant.user_model.getUname();
                Utils.save_data("k_user_data",Constant.getGson().toJson(Constant.user_model));
                return null;
            }
            else{
                return "OTP did not match";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "OTP did not match";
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
