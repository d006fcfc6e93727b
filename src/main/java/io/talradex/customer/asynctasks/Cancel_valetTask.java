/*
 * Cancels a valet request by sending the session id in params[0] to cancel_request on
 * valet.session after authenticating. The listener gets "OK" when the response text has no
 * "error", and "Error in cancel valet" in every other case.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cancel_valetTask extends AsyncTask<String, Void, String> {

	Activity activity;
	Utils.OnTaskCompleted listener;
	/**
	 * Keeps the last response after the task finishes.
	 */
	JSONObject data = new JSONObject();

	public Cancel_valetTask(Activity activity, Utils.OnTaskCompleted listener, int type) {
		this.activity = activity;
		this.listener = listener;
		MainActivity.task_type = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Utils.progress(activity, 0);
	}

	@Override
	protected String doInBackground(String... params) {

		JSONArray arr = new JSONArray();
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("valet_session_id", params[0]);
		String myObj = Constant.getGson().toJson(fields);
		arr.put(myObj);
		Log.e("Cancel_Valet", myObj);

		try {
			Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("valet.session", "cancel_request", arr);
            Log.e("Cancel_Valet", data.toString());
			// Success is decided only by the absence of the substring "error" anywhere in the
			// response.
			return !data.toString().contains("error") ? "OK" : "Error in cancel valet";
		} catch (JSONException e) {
            e.printStackTrace();
            return "Error in cancel valet";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Error in cancel valet";

	}

	@Override
	protected void onPostExecute(String data) {
		super.onPostExecute(data);
		Utils.progress(activity, 1);
		listener.onTaskCompleted(data);
	}
}
