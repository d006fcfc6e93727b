/*
 * Books a parking spot by sending ten positional strings as one JSON argument to book_spot on
 * need.to.park. A result without "error" is parsed into Constant.request_spot, saved under
 * "request_spot" and reported as the string "request_spot". Any other outcome reports null and
 * leaves the message in Constant.error_msg. The progress indicator is shown before the request and
 * hidden after it.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.models.Request_spot;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookspotTask extends AsyncTask<String, Boolean, String> {

	Utils.OnTaskCompleted taskCompleted;
	Activity activity;

	public BookspotTask(Activity activity, Utils.OnTaskCompleted taskCompleted, int type) {
		this.activity = activity;
		this.taskCompleted = taskCompleted;
		// Writes the shared static MainActivity.task_type, so the task constructed last sets the
		// value.
		MainActivity.task_type = type;
	}

	@Override
	protected String doInBackground(String... params) {
		JSONArray arr = new JSONArray();
		JSONObject data = new JSONObject();
		// LinkedHashMap keeps the keys in insertion order in the JSON. params must hold at least
		// ten elements.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("zoom_level", params[0]);
		fields.put("user_x", params[1]);
		fields.put("user_y", params[2]);
		fields.put("spot_id", params[3]);
		fields.put("car_id", params[4]);
		fields.put("paymode", params[5]);
		fields.put("cust_id", params[6]);
		fields.put("app_ip", params[7]);
		fields.put("access_token", params[8]);
		fields.put("paytm_phone", params[9]);
		// The array's only element is the JSON text as a string, not a nested object.
		arr.put(Constant.getGson().toJson(fields));
		String res = null;
		try {
			data = Constant.getOdoo().call_kw("need.to.park",
					"book_spot",
					arr);
			Log.e("BookspotTask", data.toString());
			// Checks the serialized result for the substring "error", so any key or value
			// containing that text counts as a failure. A "result" that is not an object throws
			// and is handled by the outer catch.
			if (!data.getJSONObject("result").toString().contains("error")) {
				Constant.request_spot = Constant.getGson().fromJson(data.getJSONObject("result").toString(), Request_spot.class);
				Utils.save_data("request_spot", Constant.getGson().toJson(Constant.request_spot));
				res = "request_spot";
			} else {
				try {
					// If errorcode is missing, Constant.error_msg keeps its earlier value.
					Constant.error_msg = data.getJSONObject("result").getString("errorcode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// data starts as an empty object, so the server message is chosen only when call_kw
			// returned null and the Log line then threw. Every other failure gets the connection
			// message.
			if (data == null)
				Constant.error_msg = "Error in server. Please try after some time";
			else
				Constant.error_msg = "Please check your internet connection and try again";
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPreExecute() {
		Utils.progress(activity, 0);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String data) {
		Utils.progress(activity, 1);
		if (data != null)
			taskCompleted.onTaskCompleted(data);
		else
			taskCompleted.onTaskCompleted(null);
		super.onPostExecute(data);
	}
}
