/*
 * Supplies the Google Maps info window for markers. getInfoWindow inflates custom_infowindow on
 * first use and returns that same view for every marker, without writing any marker data into it.
 * Because getInfoWindow never returns null, the Maps API uses the whole window and does not fall
 * back to getInfoContents.
 */
package io.talradex.customer.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import io.talradex.customer.R;

public class PopupAdapter implements GoogleMap.InfoWindowAdapter {

	/**
	 * Created lazily and then shared by all markers.
	 */
	private View popup = null;
	private LayoutInflater inflater = null;
	private Activity activity;

	public PopupAdapter(LayoutInflater inflater, Activity activity) {
		this.inflater = inflater;
		this.activity = activity;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		if (popup == null) {
			popup = inflater.inflate(R.layout.custom_infowindow, null);
		}
		return (popup);
	}

	@Override
	@SuppressLint("InflateParams")
	public View getInfoContents(Marker marker) {
		return null;
	}
}
