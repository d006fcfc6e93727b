/*
 * Sends a parking spot's details to add_parking, taking the spot id from Constant.address and the
 * other fields from params. doInBackground authenticates with "park", posts the request, and logs
 * whether result.result_ok was true. It always returns null, and onPostExecute adds nothing, so
 * callers receive no outcome.
 */
package io.talradex.customer.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.MapLocationSelector;
import io.talradex.customer.utils.Constant;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateParking extends AsyncTask<String, Void, JSONObject> {

    MapLocationSelector mapLocationSelector;

    public UpdateParking(MapLocationSelector mapLocationSelector) {
        this.mapLocationSelector = mapLocationSelector;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        String spot_id = Constant.address.getId();
        // params order: 0 type_of_parking, 1 address, 2 state, 3 geo_x, 4 geo_y. Only the address
        // is escaped, backslashes first then quotes, so "St John's" becomes "St John\'s"; a null
        // spot id becomes the text "null".
        String s = "{ 'parking_no' : '" + spot_id + "', 'geo_x': '"+params[3]+"', 'geo_y': '"+params[4]+"', 'type_of_parking': '"+params[0]+"', 'address' : '" + params[1].replace("\\", "\\\\").replace("'", "\\'") + "', 'state' : '" + params[2] + "' }";
        JSONArray arr = new JSONArray();
        arr.put(s);
        Log.e("UpdateParking", s);
        JSONObject data = new JSONObject();
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, "park").toString();
            data = Constant.getOdoo().call_kw("need.to.park", "add_parking", arr);
            Log.e("UpdateParkingTask", data.toString());
            // "result" must be an object with a boolean result_ok; if either is missing, a
            // JSONException is thrown and only logged.
            JSONObject result = data.getJSONObject("result");
            if(result.getBoolean("result_ok")) {
                Log.e("UpdateParking", "Parking successfully updated");
            }
            else {
                Log.e("UpdateParking", "Parking not updated");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a bracketed, comma-separated list of True/False with no spaces, so {true, false}
     * gives "[True,False]" and an empty array gives "[]".
     */
    private String convertModel (boolean[] state) {
        String s = "[";
        for(int i = 0; i < state.length; i++) {
            // Every element except the last is followed by a comma, so the list has no trailing
            // comma.
            if(i < state.length -1) {
                if(state[i])
                    s +="True,";
                else
                    s +="False,";
            } else {
                if(state[i])
                    s +="True";
                else
                    s +="False";
            }
        }
        return s+"]";
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
