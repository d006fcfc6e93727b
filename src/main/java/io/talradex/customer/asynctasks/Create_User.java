/*
 * Registers a user by sending name, email, phone and an image string to create_user on res.users
 * after authenticating. When result.status is true, the returned user_name is stored in
 * Constant.user_model and null is reported. Otherwise result.status_msg is reported. Every
 * exception reports "error in creating user".
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.Signup_activity;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a user; null means success, any other string is the message to show.
 */
public class Create_User extends AsyncTask<String, Void, String> {

	Activity activity;
	Utils.OnTaskCompleted listener;
	JSONObject data = new JSONObject();

    public Create_User(Activity activity,
					   Utils.OnTaskCompleted listener, int type) {
		this.activity = activity;
		this.listener = listener;
		// Sets a shared static field; the task constructed last decides its value.
		Signup_activity.type = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Utils.progress(activity, 0);
	}

	@Override
	protected String doInBackground(String... params) {
		JSONArray arr = new JSONArray();
		String res = null;
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("name", params[0]);
		fields.put("email", params[1]);
		fields.put("phone", params[2]);
		fields.put("user_img", params[3]);
		final String myObj = Constant.getGson().toJson(fields);
		arr.put(myObj);
		Log.e("CreateUserTask", myObj);
		try {
			Constant.getOdoo().authenticate(Constant.USERNAME,
					Constant.PASSWORD, Constant.DBNAME);
			data = Constant.getOdoo().call_kw("res.users",
					"create_user", arr);
			Log.e("CreateUserTask", data.toString());
            // A missing status or result throws JSONException, which gives the generic error
            // message.
            if (data.getJSONObject("result").getBoolean("status") == true) {
                // From here on the data field holds only the inner result object, not the whole
                // response.
                data = data.getJSONObject("result");
			    Constant.user_model.setUname(data.getString("user_name"));
            }else {
                // If status_msg is missing, the JSONException handler replaces it with the generic
                // message.
                res = data.getJSONObject("result").getString("status_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            res = "error in creating user";
        } catch (IOException e) {
			e.printStackTrace();
			res = "error in creating user";
		} catch (Exception e) {
            e.printStackTrace();
            res = "error in creating user";
        }

		return res;

	}

	@Override
	protected void onPostExecute(String data) {
		super.onPostExecute(data);
		Utils.progress(activity, 1);
		listener.onTaskCompleted(data);
	}
}
