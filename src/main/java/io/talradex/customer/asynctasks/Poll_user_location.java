/*
 * Background Service that tracks the device location and keeps an Alarm scheduled with the values
 * it reads. onCreate registers one listener with the network provider and one with GPS. Each fix
 * is copied into that listener's own Location, which is then published as the static
 * Alarm.location. onStartCommand loads the saved session id and the Constant credentials into
 * Alarm's static fields and sets the alarm. onDestroy cancels the alarm and unregisters the
 * listeners.
 */
package io.talradex.customer.asynctasks;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import io.talradex.customer.models.States;
import io.talradex.customer.receivers.Alarm;
import io.talradex.customer.utils.Constant;

public class Poll_user_location extends Service {

    private static final String TAG = "POLLING LOCATION";
    /**
     * Minimum time between updates in milliseconds. It is passed to requestLocationUpdates
     * together with the 10 metre minimum distance in LOCATION_DISTANCE.
     */
    private static final int LOCATION_INTERVAL = 1000;
    private static final float LOCATION_DISTANCE = 10f;
    private LocationManager mLocationManager = null;

    Alarm alarm;

    /**
     * Index 0 serves GPS and index 1 the network provider; onCreate registers them by these
     * indexes.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener("gps"),
            new LocationListener("network")
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        alarm = new Alarm();
        // The manager has to exist before the two registrations below use it.
        initializeLocationManager();
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[1]);
        } catch (SecurityException ex) {
            // Each provider is registered in its own try, so a missing permission or an absent
            // provider for one does not stop the other from being registered.
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "gps provider does not exist " + ex.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // stopSelf only requests the stop, so the lines below still run and the alarm is set.
        if (Constant.state == States.FRESH) stopSelf();

        // If no session id was saved in the "basic" preferences, Alarm receives the text "no id
        // found" instead.
        Alarm.session_id = getApplicationContext().getSharedPreferences("basic", MODE_PRIVATE).getString("session_id", "no id found");
        Alarm.username = Constant.USERNAME;
        Alarm.password = Constant.PASSWORD;
        Alarm.database = Constant.DBNAME;

        Log.d(TAG, "session id=" + Alarm.session_id);

        alarm.setAlarm(this);
        // START_STICKY asks the system to recreate the service after it is killed. The system then
        // calls onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        alarm.setAlarm(this);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and can only be started.
        return null;
    }

    private void initializeLocationManager() {
        Log.e(TAG, "initializeLocationManager");
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }


    @Override
    public void onDestroy() {
        // The alarm is cancelled first, so the early return inside the loop below cannot skip it.
        alarm.cancelAlarm(getApplicationContext());
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    // removeUpdates needs a location permission. If neither fine nor coarse is
                    // granted, the whole method returns and any listeners not yet removed stay
                    // registered.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    private class LocationListener implements android.location.LocationListener {
        /**
         * One Location per listener, created with its provider name and overwritten in place by
         * every fix.
         */
        Location mLastLocation;


        public LocationListener(String provider) {
            Log.e(TAG, "LocationListener " + provider);
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.e(TAG, "onLocationChanged: " + location);
            mLastLocation.set(location);
            // Alarm.location is set to this listener's own object, not a copy. Later fixes
            // therefore change it in place, and whichever provider reported last owns the
            // reference.
            Alarm.location = mLastLocation;
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, "onStatusChanged: " + provider);
        }


    }
}
