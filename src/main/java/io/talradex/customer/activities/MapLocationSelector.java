package io.talradex.customer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import io.talradex.customer.R;
import io.talradex.customer.asynctasks.Create_Parking_spot;
import io.talradex.customer.asynctasks.StoreLatLngTask;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

/**
 * Places a new or edited spot: the map opens at the geocoded address, the owner moves the map
 * under the centre pin, and the confirm button stores the place and sends the spot; once it is
 * listed the app starts again.
 */
public class MapLocationSelector extends AppCompatActivity implements Utils.OnTaskCompleted, OnMapReadyCallback {

    GoogleMap map;
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location_selector);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        Button confirm = (Button) findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StoreLatLngTask(MapLocationSelector.this, count++).execute(map.getCameraPosition().target);
                new Create_Parking_spot(MapLocationSelector.this, MapLocationSelector.this).execute();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Constant.address.getGeo_x(), Constant.address.getGeo_y()), 17));
    }

    @Override
    public void onTaskCompleted(String result) {
        if (result == null) {
            // The spot is listed: back to the app's start, as SupplySettings' skip link goes.
            Toast.makeText(this, getString(R.string.successfully_saved), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        } else {
            Utils.show_dialog(this, getString(R.string.error), result, false);
        }
    }
}
