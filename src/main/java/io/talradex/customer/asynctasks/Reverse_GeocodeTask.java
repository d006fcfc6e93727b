/*
 * Turns a latitude/longitude pair into a one-line "street, city, country" string on a background
 * thread with the platform Geocoder. It then writes that string into the shared
 * MainActivity.searchbar on the UI thread. doInBackground yields the string or null, and
 * onPostExecute changes the search bar only when a string came back.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import io.talradex.customer.activities.MainActivity;

import java.io.IOException;
import java.util.List;

public class Reverse_GeocodeTask extends AsyncTask<Double, Void, String> {

    Activity activity;

    public Reverse_GeocodeTask(Activity activity) {
        this.activity = activity;
    }


    @Override
    protected String doInBackground(Double... params) {
        Geocoder geoCoder = new Geocoder(
                activity);
        List<Address> matches = null;
        try {
            // params[0] is the latitude and params[1] the longitude; a maxResults of 1 asks for at
            // most one address. On IOException, matches stays null and the method falls through to
            // return null.
            matches = geoCoder.getFromLocation(params[0], params[1], 1);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }


        Address bestMatch = null;

        if (matches != null) if (matches.size() > 0) {
            bestMatch = matches.get(0);
            return String.format(
                    "%s, %s, %s",
                    // If there's a street address, add it
                    bestMatch.getMaxAddressLineIndex() > 0 ?
                            bestMatch.getAddressLine(0) : "",
                    // Locality is usually a city
                    bestMatch.getLocality(),
                    // The country of the address
                    bestMatch.getCountryName());
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Null means no match or a failed lookup, so the search bar keeps its current text.
        if(s != null ) MainActivity.searchbar.setText(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
