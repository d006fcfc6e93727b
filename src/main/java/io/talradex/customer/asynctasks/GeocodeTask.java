/*
 * Resolves an address string to coordinates through the Odoo "need.to.park" model's get_geocode
 * method, writes them into the shared Constant.address, then opens MapLocationSelector. There is
 * no listener, so the next screen reads the coordinates from Constant.address. A progress
 * indicator covers the call. The activity is started even when the lookup fails, and in that case
 * Constant.address keeps whatever coordinates it already held.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.MapLocationSelector;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeTask extends AsyncTask<String,Void,JSONObject> {
    Activity activity;


    public GeocodeTask(Activity activity){
        this.activity=activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        JSONArray arr=new JSONArray();
        String json="{'address' : '"+quote(params[0])+"' }";
        arr.put(json);

        JSONObject data=new JSONObject();
        try {
            // Authenticates against the literal database name given here rather than
            // Constant.DBNAME, which the other tasks use.
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD,"park").toString();
            data=Constant.getOdoo().call_kw("need.to.park","get_geocode",arr);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parsing is kept apart from the call, so a failed call leaves data as an empty object and
        // this block only logs a JSONException. Only the first entry of the result array is used.
        try {
            JSONObject result=data.getJSONArray("result").getJSONObject(0);

            double longitude=result.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
            double latitude=result.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
            // Latitude is stored as geo_x and longitude as geo_y.
            Constant.address.setGeo_x(latitude);
            Constant.address.setGeo_y(longitude);
            Log.d("latitude",""+latitude);
            Log.d("longitude",""+longitude);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Geocode task",data.toString());
        return data;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        Utils.progress(activity, 1);
        // The response is not checked, so navigation happens in every case.
        activity.startActivity(new Intent(activity,MapLocationSelector.class));

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utils.progress(activity,0);
    }

    private static String quote(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
