package io.talradex.customer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.talradex.customer.R;
import io.talradex.customer.adapters.NavListAdapter;
import io.talradex.customer.adapters.PopupAdapter;
import io.talradex.customer.asynctasks.BookspotTask;
import io.talradex.customer.asynctasks.Fenronor_ServiceTask;
import io.talradex.customer.asynctasks.Get_valet_area_Task;
import io.talradex.customer.asynctasks.Is_session_active;
import io.talradex.customer.asynctasks.Reverse_GeocodeTask;
import io.talradex.customer.asynctasks.Search_GeocodeTask;
import io.talradex.customer.fragments.Driver_detail_fragment;
import io.talradex.customer.fragments.Favourite;
import io.talradex.customer.fragments.Meter_started_fragment;
import io.talradex.customer.fragments.Request_valet_from;
import io.talradex.customer.fragments.Spot_requested_fragment;
import io.talradex.customer.fragments.Valet_meter_fragment;
import io.talradex.customer.models.App_type;
import io.talradex.customer.models.Driver_detail_Model;
import io.talradex.customer.models.Spot_details;
import io.talradex.customer.models.States;
import io.talradex.customer.models.Valet_zone_Model;
import io.talradex.customer.receivers.Poll_service_valet;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

/**
 * The map home screen. It shows the nearby spots (parking) or valet zones (valet) around the
 * camera, books a spot from its marker and hosts the session cards in the bottom sheet, chosen
 * by Constant.state. The session fragments and tasks reach it through its static members.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, Utils.OnTaskCompleted,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener {

    public static int task_type = -1;
    public static GoogleMap mMap;
    public static TextView toolbar_text, countuptimer;
    public static EditText searchbar;
    public static View rlsearch, toggle_layout_ll, ivMarker, x;
    public static DrawerLayout drawer;
    public static ActionBarDrawerToggle toggle;
    public static BottomSheetBehavior behavior;
    public static Marker session_marker, pin_location_marker;
    public static Polyline polyline;
    public static List<Polygon> polygon = new ArrayList<>();
    public static LatLng user_location;
    public static GoogleApiClient mGoogleApiClient;
    public static Activity activity;
    public static boolean outofzone;
    /**
     * How far (metres) from the user a valet pickup may be asked for.
     */
    public static final double USER_DISTANCE_FROM_REQUEST = 5000;

    static final int book_spot = 3, valet_area = 4, session_check = 110, location_request = 7;
    static final Map<Marker, Spot_details> spots = new HashMap<>();
    static final Handler handler = new Handler();
    static Runnable stop_watch;
    static int shown_state;

    public static MainActivity newInstance() {
        return new MainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar_text = (TextView) toolbar.findViewById(R.id.textView124);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        rlsearch = findViewById(R.id.rlsearch);
        searchbar = (EditText) findViewById(R.id.searchbar);
        toggle_layout_ll = findViewById(R.id.toggle_layout_ll);
        ivMarker = findViewById(R.id.ivMarker);
        x = findViewById(R.id.x);
        countuptimer = (TextView) findViewById(R.id.countuptimer);
        behavior = BottomSheetBehavior.from(findViewById(R.id.design_bottom_sheet));
        setup_drawer();
        searchbar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                    new Search_GeocodeTask(MainActivity.this).execute(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_parking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch_app_type(App_type.TALRADEX);
            }
        });
        findViewById(R.id.btn_valet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch_app_type(App_type.VALET);
            }
        });
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchbar.setText("");
            }
        });
        // The sign-up has ended once the map is reached.
        if (Constant.signup_process.equals("done")) {
            Constant.signup_process = "completed";
            Utils.save_data("signup_process", Constant.signup_process);
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, location_request);
        }
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    void setup_drawer() {
        final String[] titles = {"History", "My cars", "Payment", "My parking", "Help", "Feedback", "Settings",
                "Favourites", "My tickets"};
        final Class<?>[] screens = {History_Activity.class, CarList.class, Select_payment_method.class, Spot_list.class,
                Contact_Activity.class, Feedback.class, User_Info_Activity.class, Account_pages.class, Account_pages.class};
        Integer[] icons = new Integer[titles.length];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = R.drawable.ic_nav_item;
        }
        final NavListAdapter adapter = new NavListAdapter(this, titles, icons);
        ListView list = (ListView) findViewById(R.id.nav_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.changeState(position);
                adapter.notifyDataSetChanged();
                drawer.closeDrawers();
                startActivity(new Intent(MainActivity.this, screens[position]).putExtra("from", "main").putExtra("page", titles[position]));
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setInfoWindowAdapter(new PopupAdapter(getLayoutInflater(), this));
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnCameraIdleListener(this);
        show_state();
        if (!Constant.USERNAME.equals("admin")) {
            new Is_session_active(this, this, session_check).execute();
        }
        locate();
    }

    /**
     * Centres the map on the user's last known location, once location may be read.
     */
    void locate() {
        Location location = null;
        try {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (location != null) {
            user_location = new LatLng(location.getLatitude(), location.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user_location, 15));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
        if (Constant.signup_process.equals("logout")) {
            startActivity(new Intent(this, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        } else if (Billing_card.session_end && mMap != null) {
            Billing_card.session_end = false;
            mMap.clear();
            show_state();
            requestServer(mMap.getCameraPosition().target);
        } else if (Favourite.plot_fav && mMap != null) {
            // A favourite tapped in Account_pages: the map moves to it and shows the spots there.
            Favourite.plot_fav = false;
            switch_app_type(App_type.TALRADEX);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(Favourite.fav_spot.geo_x),
                    Double.valueOf(Favourite.fav_spot.geo_y)), 16));
        }
    }

    @Override
    public void onCameraIdle() {
        LatLng target = mMap.getCameraPosition().target;
        if (Constant.state == States.FRESH || Constant.state == States.ETA_REQUESTED) {
            new Reverse_GeocodeTask(this).execute(target.latitude, target.longitude);
            requestServer(target);
        }
    }

    void switch_app_type(int type) {
        if (Constant.state != States.FRESH && Constant.state != States.ETA_REQUESTED) {
            return;
        }
        Constant.app_type = type;
        Utils.save_app_type();
        Constant.state = type == App_type.TALRADEX ? States.FRESH : States.ETA_REQUESTED;
        Utils.save_state();
        mMap.clear();
        polygon.clear();
        show_state();
        requestServer(mMap.getCameraPosition().target);
    }

    /**
     * Puts the card of Constant.state into the bottom sheet; billing states open Billing_card.
     */
    void show_state() {
        Fragment card = null;
        switch (Constant.state) {
            case States.SPOT_REQUESTED:
                mark_spot(Constant.current_spot.geo_x, Constant.current_spot.geo_y, 0);
                card = new Spot_requested_fragment();
                break;
            case States.METER_STARTED:
                if (Constant.current_spot != null) {
                    mark_spot(Constant.current_spot.geo_x, Constant.current_spot.geo_y, R.drawable.marker_with_car);
                } else {
                    mark_spot(Constant.session_active_model.getGeo_x(), Constant.session_active_model.getGeo_y(), R.drawable.marker_with_car);
                }
                card = new Meter_started_fragment();
                break;
            case States.ETA_REQUESTED:
                card = new Request_valet_from();
                break;
            case States.VALET_REQUESTED:
            case States.CAR_REQUESTED:
            case States.REQUEST_CAR_PICKED:
                restore_valet();
                card = new Driver_detail_fragment();
                break;
            case States.CAR_PICKED:
            case States.CAR_PARKED:
                restore_valet();
                card = new Valet_meter_fragment();
                break;
            case States.METER_STOPPED:
            case States.REQUEST_CAR_RETURNED:
                if (Constant.state == States.REQUEST_CAR_RETURNED && Constant.valet_session_model != null) {
                    Poll_service_valet.bill(Constant.valet_session_model); // the car came back while the app was closed
                }
                startActivity(new Intent(this, Billing_card.class));
                break;
        }
        if (Constant.state == States.SPOT_REQUESTED || Constant.state == States.METER_STARTED) {
            new Fenronor_ServiceTask(this).execute(); // follows the booked or metered session, also after a restore
        }
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.design_bottom_sheet);
        if (card != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.design_bottom_sheet, card).commitNowAllowingStateLoss();
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitNowAllowingStateLoss();
        }
        toggle_layout_ll.setVisibility(Constant.state == States.FRESH || Constant.state == States.ETA_REQUESTED ? View.VISIBLE : View.GONE);
        rlsearch.setVisibility(toggle_layout_ll.getVisibility());
        toolbar_text.setText(Constant.state == States.METER_STARTED ? "PARKED" : Constant.app_type == App_type.TALRADEX ? "Select a spot" : "Request for Valet");
        shown_state = Constant.state;
    }

    /**
     * The booked spot's marker, session_marker, alone on the map: the session cards move and remove it.
     */
    static void mark_spot(String lat, String lng, int icon) {
        mMap.clear();
        MarkerOptions options = new MarkerOptions().position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
        session_marker = mMap.addMarker(icon == 0 ? options : options.icon(BitmapDescriptorFactory.fromResource(icon)));
    }

    /**
     * Asks the server what lies around the target: nearby spots (parking) or valet zones (valet).
     * Works from the static members alone, since it is called on a newInstance() object.
     */
    public void requestServer(LatLng target) {
        if (Constant.app_type == App_type.TALRADEX) {
            new Nearby_spots_Task().execute(target);
        } else {
            new Get_valet_area_Task(activity, (Utils.OnTaskCompleted) activity, valet_area)
                    .execute("valet", "" + target.latitude, "" + target.longitude);
        }
    }

    /**
     * need.to.park/get_nearby_spots, with the request shape of Cancel_parkingTask.
     */
    static class Nearby_spots_Task extends AsyncTask<LatLng, Void, ArrayList<Spot_details>> {
        @Override
        protected ArrayList<Spot_details> doInBackground(LatLng... params) {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            fields.put("geo_x", "" + params[0].latitude);
            fields.put("geo_y", "" + params[0].longitude);
            fields.put("zoom_level", "" + mMap.getCameraPosition().zoom);
            fields.put("user_x", user_location == null ? "" : "" + user_location.latitude);
            fields.put("user_y", user_location == null ? "" : "" + user_location.longitude);
            fields.put("spot_type", "all_spots");
            fields.put("session_id", Utils.get_saved_data("session_id"));
            JSONArray arr = new JSONArray();
            arr.put(Constant.getGson().toJson(fields));
            try {
                Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
                String result = Constant.getOdoo().call_kw("need.to.park", "get_nearby_spots", arr).getString("result");
                return Constant.getGson().fromJson(result, new TypeToken<ArrayList<Spot_details>>() {}.getType());
            } catch (Exception e) {
                Log.e("Nearby_spots_Task", e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Spot_details> result) {
            if (result == null || Constant.state != States.FRESH || Constant.app_type != App_type.TALRADEX) {
                return;
            }
            String open = null; // the spot whose info window is shown keeps it through the reload
            for (Map.Entry<Marker, Spot_details> shown : spots.entrySet()) {
                if (shown.getKey().isInfoWindowShown()) open = shown.getValue().spot_id;
            }
            mMap.clear();
            spots.clear();
            for (Spot_details spot : result) {
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.valueOf(spot.geo_x), Double.valueOf(spot.geo_y)))
                        .title(spot.name).snippet("₹ " + spot.spot_price));
                spots.put(marker, spot);
                if (spot.spot_id.equals(open)) marker.showInfoWindow();
            }
        }
    }

    /**
     * Booking a spot from its marker's info window, past the checks of a valet request: those of
     * Request_valet_from, held here without a view so that its dialogs and screens can open.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Spot_details spot = spots.get(marker);
        if (spot == null || Constant.state != States.FRESH) {
            return;
        }
        Fragment checks = getSupportFragmentManager().findFragmentByTag("checks");
        if (checks == null) {
            checks = new Request_valet_from();
            getSupportFragmentManager().beginTransaction().add(checks, "checks").commitNow();
        }
        if (!((Request_valet_from) checks).may_request()) {
            return;
        }
        Constant.current_spot = spot;
        session_marker = marker;
        String[] params = {"" + mMap.getCameraPosition().zoom,
                user_location == null ? "" : "" + user_location.latitude,
                user_location == null ? "" : "" + user_location.longitude,
                spot.spot_id, "" + Constant.car_id, Utils.getpaymode(Constant.paymode),
                Utils.get_saved_data("cust_id"), Utils.get_ip_address(this),
                Utils.get_saved_data("access_token"), Utils.get_saved_data("paytm_phone")};
        new BookspotTask(this, this, book_spot).execute(params);
    }

    @Override
    public void onTaskCompleted(String result) {
        switch (task_type) {
            case book_spot:
                if (result != null) {
                    Constant.state = States.SPOT_REQUESTED;
                    Utils.save_state();
                    Utils.save_data("current_spot", Constant.getGson().toJson(Constant.current_spot));
                    Utils.save_data("session_id", Constant.request_spot.getSession_id());
                    show_state();
                } else {
                    Utils.show_dialog(this, getString(R.string.error), Constant.error_msg, false);
                }
                break;
            case valet_area:
                if ("valet_zones".equals(result)) {
                    draw_valet_zones();
                }
                break;
            case session_check:
                // The server's session, or none (then Is_session_active has reset the state).
                if (Constant.state != shown_state) {
                    show_state();
                }
                break;
        }
    }

    void draw_valet_zones() {
        if (Constant.state != States.ETA_REQUESTED) {
            return;
        }
        mMap.clear();
        polygon.clear();
        LatLng target = mMap.getCameraPosition().target;
        Valet_zone_Model current = null;
        for (Valet_zone_Model zone : Constant.arr_valet_zone) {
            List<LatLng> points = new ArrayList<>();
            for (Valet_zone_Model.Polygon p : zone.polygon) {
                points.add(new LatLng(p.geo_x, p.geo_y));
            }
            polygon.add(mMap.addPolygon(new PolygonOptions().add(points.toArray(new LatLng[0])).strokeColor(0xFF1E88E5).fillColor(0x331E88E5)));
            if (PolyUtil.containsLocation(target, points, false)) {
                current = zone;
            }
        }
        Constant.current_valet_zone = current;
        outofzone = current == null;
        Request_valet_from.setBottomSheet_valet(current);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public static void polygons_visible(boolean visible) {
        for (Polygon p : polygon) {
            p.setVisible(visible);
        }
    }

    /**
     * The base and incremental rates of the spot (parking) or valet zone (valet).
     */
    public static void show_rate_card(Object session) {
        String msg;
        if (Constant.app_type == App_type.TALRADEX) {
            msg = "Base Rate\t\t\t\t\t\t\t\t₹ " + Constant.current_spot.spot_price + "\n"
                    + "Incremental Rate\t\t\t₹ " + Constant.current_spot.inc_price;
        } else {
            msg = "Base Rate\t\t\t\t\t\t\t\t₹ " + Constant.current_valet_zone.price + "\n"
                    + "Incremental Rate\t\t\t₹ " + Constant.current_valet_zone.inc_price;
        }
        new AlertDialog.Builder(activity).setTitle("Rate Card").setMessage(msg).setPositiveButton("Ok", null).show();
    }

    /**
     * Counts the valet session's time up on countuptimer, from Constant.valet_time_diff.
     */
    public static void start_stop_watch() {
        if (stop_watch != null) {
            handler.removeCallbacks(stop_watch);
        }
        final long start = System.currentTimeMillis() - Utils.time_to_milli(Constant.valet_time_diff);
        countuptimer.setVisibility(View.VISIBLE);
        stop_watch = new Runnable() {
            @Override
            public void run() {
                long seconds = (System.currentTimeMillis() - start) / 1000;
                countuptimer.setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
                handler.postDelayed(this, 1000);
            }
        };
        handler.post(stop_watch);
    }

    public static void get_current_valet_zone(long zone_id) {
        for (Valet_zone_Model zone : Constant.arr_valet_zone) {
            if (zone.zone_id == zone_id) {
                Constant.current_valet_zone = zone;
            }
        }
    }

    /**
     * A valet session's map on a (re)start: the saved zones drawn hidden (its card shows them and
     * starts Poll_service_valet), the driver's or the parked car's marker (session_marker), and in state 6 the
     * pickup pin with the driver's ETA.
     */
    static void restore_valet() {
        mMap.clear();
        polygon.clear();
        for (Valet_zone_Model zone : Constant.arr_valet_zone) {
            List<LatLng> points = new ArrayList<>();
            for (Valet_zone_Model.Polygon p : zone.polygon) {
                points.add(new LatLng(p.geo_x, p.geo_y));
            }
            Polygon shape = mMap.addPolygon(new PolygonOptions().add(points.toArray(new LatLng[0])).strokeColor(0xFF1E88E5).fillColor(0x331E88E5));
            shape.setVisible(false);
            polygon.add(shape);
        }
        Driver_detail_Model driver = Constant.driver_model1;
        get_current_valet_zone(driver.getValet_zone_id());
        LatLng at = Constant.state == States.CAR_PARKED ? new LatLng(Double.parseDouble(driver.getCar_x()), Double.parseDouble(driver.getCar_y())) : new LatLng(driver.getGeo_x(), driver.getGeo_y());
        session_marker = mMap.addMarker(new MarkerOptions().position(at).icon(BitmapDescriptorFactory.fromResource(
                Constant.state == States.VALET_REQUESTED ? R.drawable.ic_walking : Constant.state == States.CAR_PARKED ? R.drawable.marker_with_car : R.drawable.moving_car)));
        if (Constant.state == States.VALET_REQUESTED) {
            pin_location_marker = mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(driver.getPin_x()), Double.parseDouble(driver.getPin_y())))
                    .icon(BitmapDescriptorFactory.fromBitmap(Utils.writeTextOnDrawable2(activity, R.drawable.ic_eta_board, Utils.get_saved_data("eta")))));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == location_request && mMap != null) {
            locate();
        }
    }
}
