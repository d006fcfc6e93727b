/*
 * Marks a parking spot available or unavailable through update_parking_state. params[0] is the
 * parking number and params[1] a boolean string. doInBackground authenticates with "park", sends
 * the request and always returns null, so onPostExecute receives null and only calls the base
 * method.
 */
package io.talradex.customer.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.Spot_list;
import io.talradex.customer.utils.Constant;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToggleParking extends AsyncTask<String, Void, JSONObject> {

    Spot_list supply;

    public ToggleParking(Spot_list supply) {
        this.supply = supply;
    }


    @Override
    protected JSONObject doInBackground(String... params) {

        // Boolean.parseBoolean is true only for "true", ignoring case, so any other text,
        // including null, sends "unavailable".
        String s = "{'parking_number' : '" + params[0] + "', 'state' : '"+(Boolean.parseBoolean(params[1])?"available":"unavailable")+"'}";

        JSONArray arr = new JSONArray();
        arr.put(s);
        Log.e("ToggleParkingTask", s);
        JSONObject data = new JSONObject();
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, "park").toString();
            data = Constant.getOdoo().call_kw("need.to.park", "update_parking_state", arr);
            Log.e("ToggleParkingTask", data.toString());
            // Reading "result" throws when it is absent, but the exception is only logged, so the
            // return value is null either way.
            data.getJSONObject("result");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
    }
}
