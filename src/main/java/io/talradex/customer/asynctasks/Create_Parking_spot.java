/*
 * Saves the shared Constant.address as a parking spot through create_spot on parking.spot. The
 * list of removed image URLs is attached first, and the colons in available_till are changed to
 * dots. Constant.add chooses how the result is read: an id for a new spot, a boolean otherwise.
 * Null means success; any other string is the server message or "error :" plus the exception.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.Upload_Images;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Create_Parking_spot extends AsyncTask<String, Void, String> {

	Activity activity;
	Utils.OnTaskCompleted listener;
	JSONObject data = new JSONObject();

	public Create_Parking_spot(Activity activity,
			Utils.OnTaskCompleted listener) {
		this.activity = activity;
		this.listener = listener;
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
        try {
            // A failure here, such as deleted_urls being null, is only logged, and the spot is
            // still sent.
            Constant.address.setUrls(Upload_Images.deleted_urls);
            Log.d("deleted urls", "" + Upload_Images.deleted_urls.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
			// Turns a value like "18:30" into "18.30". This changes Constant.address itself, so
			// later readers see the dotted form.
			if (Constant.address.getAvailable_till().contains(":"))
				Constant.address.setAvailable_till(Constant.address.getAvailable_till().replace(":", "."));
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String myObj = Constant.getGson().toJson(Constant.address); 
		arr.put(myObj);
		Log.e("CreateSpotTask", myObj);
		try {
			Constant.getOdoo().authenticate(Constant.USERNAME,
					Constant.PASSWORD, Constant.DBNAME);
			data = Constant.getOdoo().call_kw("parking.spot",
					"create_spot", arr);
			Log.e("CreateSpotTask", data.toString());
            // When adding, a positive integer result is stored as the spot id and null is
            // returned. Zero or a negative value returns the server message. A non-numeric result
            // throws and returns "error :".
            if (Constant.add) {
                if (Integer.parseInt(data.getString("result")) > 0 ) {
                    Constant.address.setId(data.getString("result"));
                } else {
                    res = data.getJSONObject("error").getJSONObject("data").getString("message");
                }
            }else {
                // When updating, getBoolean accepts true/false or "true"/"false". false returns
                // the server message, and a missing result throws JSONException.
                if (data.getBoolean("result") == false) {
                    res = data.getJSONObject("error").getJSONObject("data").getString("message");
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
			// Every caught failure returns text starting with "error :", so the listener gets null
			// only on success.
			return "error :" + e.toString() ;
		} catch (IOException e) {
			e.printStackTrace();
			return "error :" + e.toString();
		} catch (Exception e) {
            e.printStackTrace();
            return "error :" + e.toString();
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
