/*
 * Looks up a typed address through the server method get_geocode and moves the shared
 * MainActivity.mMap to the first match. It then asks MainActivity to request data around the new
 * camera target. doInBackground escapes the address, authenticates with "park", and cuts the reply
 * down to its "result" array. onPostExecute parses that with Gson into GeocodeResponse, and any
 * failure shows the error_occured toast.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import io.talradex.customer.R;
import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.helper.GeocodeResponse;
import io.talradex.customer.utils.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_GeocodeTask extends AsyncTask<String, Void, JSONObject> {

    Activity activity;

    public Search_GeocodeTask (Activity activity) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONArray arr = new JSONArray();
        // quote escapes backslashes, single quotes and line breaks so the address cannot close the
        // single-quoted value early; O'Hara becomes O\'Hara.
        String s = "{'address' : '"+ quote(params[0]) +"' }";
        arr.put(s);
        Log.e("Search_GeocodeTask", s);
        JSONObject data = new JSONObject();
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, "park").toString();
            data = Constant.getOdoo().call_kw("need.to.park", "get_geocode", arr);
            Log.e("Search_GeocodeTask", data.toString());
            // Keeps only the "result" array. If the reply has none, getJSONArray throws and is
            // caught, and data stays the full reply, which then carries the server's error text.
            data = new JSONObject().put("result", data.getJSONArray("result"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Never null: if the call itself fails, this is the empty object created above.
        return data;
    }


    @Override
    protected void onPostExecute(JSONObject response) {
        Log.e("ReverseGeocode:onPost", response.toString());

        try {
            // This is a plain substring test, so the word "error" anywhere in the text, even
            // inside an address, leads to the toast branch.
            if (!response.toString().contains("error")) {
                GeocodeResponse  geocodeResponse = new Gson().fromJson(response.toString(), GeocodeResponse.class);
                Log.e("gson", geocodeResponse.toString());
                // Only the first result is used, at zoom 16. An empty result array throws here,
                // and the catch below turns that into the toast.
                MainActivity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geocodeResponse.getResult()[0].getGeometry().getLocation().getLat(), geocodeResponse.getResult()[0].getGeometry().getLocation().getLng()), 16));
                // moveCamera applies immediately, so the camera target read here is the geocoded
                // point just set.
                MainActivity.newInstance().requestServer(MainActivity.mMap.getCameraPosition().target);
            } else {
                Toast.makeText(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
        }
    }

    private static String quote(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
