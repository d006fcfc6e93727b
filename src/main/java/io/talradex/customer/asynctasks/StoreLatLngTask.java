/*
 * Writes a map position into the shared Constant.address, optionally with a spot id and parking
 * type, and saves it under "k_address_data". The two-argument constructor leaves type and spot_id
 * null, so only coordinates change; the four-argument one sets them too. Only doInBackground is
 * overridden, so the save happens off the UI thread with no callback.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

public class StoreLatLngTask extends AsyncTask<LatLng, Void, Void> {
    Activity activity;
    int count;
    String type;
    String spot_id;

    public StoreLatLngTask(Activity activity, String type, String spot_id, int count) {
        this.activity = activity;
        this.type = type;
        this.spot_id = spot_id;
        this.count = count;
    }

    public StoreLatLngTask(Activity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public Void doInBackground(LatLng... latLngs) {
        LatLng latLng = latLngs[0];
        Log.e("StoreLatLngTask", "Lat: " + latLng.latitude + ", Lng: " + latLng.longitude);

        // Both branches set geo_x to the latitude and geo_y to the longitude, so count does not
        // change the outcome.
        if (count == 0) {
            Constant.address.setGeo_x(latLng.latitude);
            Constant.address.setGeo_y(latLng.longitude);
        } else {
            Constant.address.setGeo_x(latLng.latitude);
            Constant.address.setGeo_y(latLng.longitude);
        }

        // A null spot_id or type leaves the address's existing id or type untouched.
        if (spot_id != null) {
            Log.e("StoreLatLngTask", "Stored Spot id");
            Constant.address.setId(spot_id);
        }

        if (type != null) {
            Log.e("StoreLatLngTask", "Stored type_of_parking");
            Constant.address.setType_of_parking(type);
        }

        // Serialisation happens after every setter, so the saved JSON includes this call's
        // changes.
        Utils.save_data("k_address_data", Constant.getGson().toJson(Constant.address));
        return null;
    }


}
