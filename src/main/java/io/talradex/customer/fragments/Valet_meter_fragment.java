/*
 * Fills and controls the bottom-sheet card for a valet parking session. onCreateView fills the
 * card from Constant.current_valet_zone when it is set, and from Constant.session_active_model
 * otherwise, and wires taps for navigation, the rate card, a support phone call and the floating
 * button. The floating button takes two taps: the first places a pin, the second sends a car-back
 * request whose reply in onTaskCompleted swaps in Driver_detail_fragment. While the fragment is
 * resumed, a "V02" broadcast marks the car as parked. The card's views are held in static fields
 * so that the static setzonecard can rewrite the card from outside any instance.
 */
package io.talradex.customer.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.asynctasks.StopBillingTask;
import io.talradex.customer.asynctasks.Valet_carbackTask;
import io.talradex.customer.models.States;
import io.talradex.customer.models.Valet_zone_Model;
import io.talradex.customer.receivers.Poll_service_valet;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Valet_meter_fragment extends Fragment implements Utils.OnTaskCompleted {

    /**
     * Passed to StopBillingTask in onActivityResult.
     */
    public static final int leave_spot_task = 2;
    /**
     * Passed to Valet_carbackTask, and matched in onTaskCompleted against MainActivity.task_type
     * rather than against an argument of that callback.
     */
    public static final int request_carback = 20;

    /**
     * Request code that onActivityResult handles; any other request code is ignored there.
     */
    static final int OUT_CODE = 2;


    /**
     * Request code of the CALL_PHONE permission; onRequestPermissionsResult places the call once
     * it is granted.
     */
    final int REQUEST_CALL_PHONE = 112;
    View bottomSheet3;

    /**
     * These static views are rebound by every onCreateView, so setzonecard always writes into the
     * card that was created most recently.
     */
    static TextView spot_name;
    static TextView time_away;
    static TextView timelot;
    TextView paytm_bal;
    static TextView car_name;
    static TextView rate_card;
    static FloatingActionButton fab;
    static LinearLayout hours_layout, status_layout;
    /**
     * Public, so code outside this class can read or set the status line.
     */
    public static TextView status;
    static TextView fab_lable;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_card5, container, false);

        spot_name = (TextView) rootView.findViewById(R.id.textView102_5);
        time_away = (TextView) rootView.findViewById(R.id.textView103_5);
        status = (TextView) rootView.findViewById(R.id.textView106_5);
        timelot = (TextView) rootView.findViewById(R.id.textView107_5);
        paytm_bal = (TextView) rootView.findViewById(R.id.textView111_5);
        car_name = (TextView) rootView.findViewById(R.id.textView109_5);
        rate_card = (TextView) rootView.findViewById(R.id.textView129_5);

        fab_lable =(TextView) rootView.findViewById(R.id.textView122) ;

        status_layout =(LinearLayout) rootView.findViewById(R.id.layout_status);
        hours_layout =(LinearLayout) rootView.findViewById(R.id.layout_hours);

        // Clears the saved pin location and hides the map's centre marker; the marker comes back
        // only when the floating button is in its SET PIN step.
        Utils.save_data("pin_location","");
        MainActivity.ivMarker.setVisibility(View.GONE);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab5);

        VisibleRegion vr = MainActivity.mMap.getProjection().getVisibleRegion();

        LatLngBounds latLngBounds = vr.latLngBounds;

        car_name.setEnabled(false);

        // Which model is set decides every text on the card. A valet zone shows the zone name and
        // hours, and a plain session shows its name, address, a "Parked at" time and its hours.
        if (Constant.current_valet_zone != null) {
            Localytics.tagScreen("Car Picked");
            spot_name.setText(Constant.current_valet_zone.zone_name);

            time_away.setText("Valet zone");
            status.setText("Parking in progress");

            timelot.setText(Constant.current_valet_zone.available_from + " - " + Constant.current_valet_zone.available_till);

            car_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> articleParams = new HashMap<>();
                    articleParams.put("Username", Constant.user_model.getName());
                    articleParams.put("time", Utils.getcurrenttime());
                    articleParams.put("state", "car_parked");
                    articleParams.put("zone name", Constant.current_valet_zone.zone_name);
                    articleParams.put("session id", Constant.driver_model1.getValet_session_id());


                    FlurryAgent.logEvent("[v] Navigation_clicked", articleParams);
                    Localytics.tagEvent("[v] Navigation_clicked", articleParams);


                    try {
                        // Locale.ENGLISH keeps a dot as the decimal separator, so a latitude of
                        // 12.9716 is written as 12.971600 even on a device whose locale uses
                        // commas. The destination comes from Constant.current_spot in this branch.
                        String map = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", MainActivity.user_location.latitude, MainActivity.user_location.longitude, getString(R.string.your_location), Double.parseDouble(Constant.current_spot.geo_x), Double.parseDouble(Constant.current_spot.geo_y), getString(R.string.parking_spot));
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                        // Pins the intent to the Google Maps activity. If that app is missing,
                        // startActivity throws, and the catch below swallows the error so the tap
                        // does nothing.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // CAR_PARKED overrides the "Parking in progress" text set above.
            if (Constant.state == States.CAR_PARKED) {
                status.setText("Your car is parked");
                Localytics.tagScreen("Car Parked");
            }
        } else {

            spot_name.setText(Constant.session_active_model.getName());

            time_away.setText(Constant.session_active_model.getAddress1() + " " + Constant.session_active_model.getAddress2());
            status.setText("Parked at " + Utils.getcurrenttime());
            timelot.setText(Constant.session_active_model.getAvailable_from() + " - " + Constant.session_active_model.getAvailable_till());

            car_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> articleParams = new HashMap<>();
                    articleParams.put("Username", Constant.user_model.getName());
                    articleParams.put("time", Utils.getcurrenttime());
                    articleParams.put("state", "car_parked");
                    articleParams.put("zone name", Constant.current_valet_zone.zone_name);
                    articleParams.put("session id", Constant.driver_model1.getValet_session_id());


                    FlurryAgent.logEvent("[v] Navigation_clicked", articleParams);
                    Localytics.tagEvent("[v] Navigation_clicked", articleParams);


                    try {
                        // In this branch the destination coordinates come from the active
                        // session's geo_x and geo_y strings; a non-numeric value makes parseDouble
                        // throw, and the catch below swallows it.
                        String map = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", MainActivity.user_location.latitude, MainActivity.user_location.longitude, getString(R.string.your_location), Double.parseDouble(Constant.session_active_model.getGeo_x()), Double.parseDouble(Constant.session_active_model.getGeo_y()), getString(R.string.parking_spot));
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        rate_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> articleParams = new HashMap<>();
                articleParams.put("Username", Constant.user_model.getName());
                articleParams.put("time", Utils.getcurrenttime());
                articleParams.put("state", "car_parked");
                // Falls back to the session name when no valet zone is set, so this event can be
                // logged in both branches above.
                articleParams.put("zone name", Constant.current_valet_zone != null ? Constant.current_valet_zone.zone_name : Constant.session_active_model.getName());
                articleParams.put("session id", Constant.driver_model1.getValet_session_id());


                FlurryAgent.logEvent("[v] Ratecard_clicked", articleParams);
                Localytics.tagEvent("[v] Ratecard_clicked", articleParams);

                MainActivity.show_rate_card(null);
            }
        });

        paytm_bal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> articleParams = new HashMap<>();
                articleParams.put("Username", Constant.user_model.getName());
                articleParams.put("time", Utils.getcurrenttime());
                articleParams.put("state", "car_parked");
                articleParams.put("zone name", Constant.current_valet_zone != null ? Constant.current_valet_zone.zone_name : Constant.session_active_model.getName());
                articleParams.put("session id", Constant.driver_model1.getValet_session_id());


                FlurryAgent.logEvent("[v] support_clicked", articleParams);
                Localytics.tagEvent("[v] Support_clicked", articleParams);



                try {
                    // Without CALL_PHONE, the call is only requested here.
                    // onRequestPermissionsResult places the same call once the user grants it.
                    boolean isPermissionAvailable = (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);

                    if (!isPermissionAvailable) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                REQUEST_CALL_PHONE);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0000000000"));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step is kept only in the label text. If the label reads exactly "SET PIN",
                // this tap switches to the REQUEST CAR step; any other text sends the request at
                // once.
                if(fab_lable.getText().toString().equals("SET PIN"))
                {
                    // The two-argument getDrawable with a theme is used from Lollipop on; older
                    // versions use the one-argument form.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                        fab.setImageDrawable(MainActivity.activity.getResources().getDrawable(R.drawable.ic_directions_car_white_24dp, MainActivity.activity.getTheme()));
                    }
                    else {
                        fab.setImageDrawable(MainActivity.activity.getResources().getDrawable(R.drawable.ic_directions_car_white_24dp));
                    }
                    fab_lable.setText("REQUEST CAR");
                    MainActivity.ivMarker.setVisibility(View.VISIBLE);
                    MainActivity.x.setVisibility(View.INVISIBLE);
                }
                else {

                    // The order is pin latitude, pin longitude, session id, user latitude, user
                    // longitude. The pin is the camera target under the centre marker.
                    // Concatenating with "" gives Double.toString output, so 12.9716 becomes
                    // "12.9716".
                    final String[] arr = {MainActivity.mMap.getCameraPosition().target.latitude + "", MainActivity.mMap.getCameraPosition().target.longitude + "", Constant.driver_model1.getValet_session_id(), MainActivity.user_location.latitude + "", MainActivity.user_location.longitude + ""};
                    new Valet_carbackTask(getActivity(), Valet_meter_fragment.this, request_carback).execute(arr);
                }
            }
        });

        MainActivity.start_stop_watch();

        // Requires MainActivity.polygon to have at least one entry. If the first polygon is
        // hidden, all of them are shown, and the polling service is started unless its isrunning
        // flag is already set.
        if(!MainActivity.polygon.get(0).isVisible())
        {
            MainActivity.polygons_visible(true);

            if(!Poll_service_valet.isrunning)
            {
                getActivity().startService(new Intent(getActivity(), Poll_service_valet.class));
            }
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // fragment is resumed. Keeping the pair balanced matters, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter("V02"));
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Localytics.tagScreen("Car Parked");
            Map<String, String> articleParams = new HashMap<>();
            articleParams.put("Username", Constant.user_model.getName());
            articleParams.put("time", Utils.getcurrenttime());
            articleParams.put("zone name", Constant.current_valet_zone.zone_name);
            articleParams.put("session id", Constant.driver_model1.getValet_session_id());


            FlurryAgent.logEvent("[v] Car_parked", articleParams);
            Localytics.tagEvent("[v] Car_parked", articleParams);

            // The icon and status text change before the saved position is read, so they stay
            // changed even when that read fails.
            MainActivity.session_marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_with_car));
            status.setText("Your car is parked");
            try {


                // Moves the marker to the LatLng stored as JSON under "car_location". Missing or
                // malformed data throws into the catch, which leaves the marker where it was.
                MainActivity.session_marker.setPosition(Constant.getGson().fromJson(Utils.get_saved_data("car_location"), LatLng.class));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("request code " + requestCode, "result code " + resultCode);


        // Only result codes 1 and 2 are looked at. For example, request code 2 with result code 1
        // and a "result" extra of true starts StopBillingTask with the booking's session id, or
        // with the active session's id when the booking has none.
        if (resultCode == 1 || resultCode == 2) {
            switch (requestCode) {
                case OUT_CODE:
                    if (data.getBooleanExtra("result", false)) {
                        new StopBillingTask(getActivity(), this, leave_spot_task).execute(Constant.booking_model.getSession_id() != null ? Constant.booking_model.getSession_id() : Constant.session_active_model.getSession_id());
                    }
                    break;


            }
        }
        // Runs for every activity result, whether or not billing was stopped, and expands the
        // bottom sheet whenever an active session model exists.
        if (Constant.session_active_model != null) {
            try {
                MainActivity.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }



    @Override
    public void onTaskCompleted(String val) {
        // Dispatches on the shared MainActivity.task_type instead of on the reply itself, so the
        // reply is handled according to whichever task type was set last.
        switch (MainActivity.task_type) {
            case 3:
                if (Constant.is_session_active) {

                }

                break;

            case request_carback:

                // Any non-null reply counts as success; its contents are not inspected.
                if (val == null) {
                    Toast.makeText(getActivity(), "Error in request car", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The new state is set and Utils.save_state is called before the bottom sheet
                    // switches to the driver details fragment.
                    Constant.state = States.CAR_REQUESTED;
                    Utils.save_state();
                    Fragment newFragment = new Driver_detail_fragment();
                    android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Replaces this fragment inside the design_bottom_sheet container.
                    transaction.replace(R.id.design_bottom_sheet, newFragment).commit();
                }
                break;
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mMessageReceiver);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0000000000"));
                    startActivity(intent);

                } else {
                    Toast.makeText(getActivity(), "You dont have permission to call", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    /**
     * Handles three cases. A null model means the user is out of zone, and a model with a null
     * zone_name means the wrong zone; both hide the button, its label and the status and hours
     * rows. Any other model shows them again and fills in the zone. Because visibility carries
     * over between calls, a valid zone after an out-of-zone call restores everything. If the views
     * have not been bound yet, the first setText throws into the outer catch and nothing changes.
     */
    public static void setzonecard(Valet_zone_Model model, Activity activity) {
        try {


            if (model == null) {
                spot_name.setText("Out of zone");
                time_away.setText("Please select return inside valet zone");
                status.setText("N/A");
                timelot.setText("N/A");
                fab.setVisibility(View.INVISIBLE);
                fab_lable.setVisibility(View.INVISIBLE);
                status_layout.setVisibility(View.INVISIBLE);
                hours_layout.setVisibility(View.INVISIBLE);

                Map<String, String> articleParams = new HashMap<>();
                articleParams.put("Username", Constant.user_model.getName());
                articleParams.put("time", Utils.getcurrenttime());
                articleParams.put("state", "Car_parked");
                // If Constant.current_valet_zone is null, this line throws into the outer catch
                // after the views are already updated, so only the logging is skipped.
                articleParams.put("zone name", Constant.current_valet_zone.zone_name);
                articleParams.put("session id", Constant.driver_model1.getValet_session_id());


                FlurryAgent.logEvent("[v] Out_of_zone", articleParams);
                Localytics.tagEvent("[v] Out_of_zone", articleParams);
            } else if (model.zone_name == null) {
                status_layout.setVisibility(View.INVISIBLE);
                hours_layout.setVisibility(View.INVISIBLE);
                spot_name.setText("Wrong valet one");
                time_away.setText("Please select return inside pickup valet zone");
                status.setText("N/A");
                timelot.setText("N/A");
                fab.setVisibility(View.INVISIBLE);
                fab_lable.setVisibility(View.INVISIBLE);

                Map<String, String> articleParams = new HashMap<>();
                articleParams.put("Username", Constant.user_model.getName());
                articleParams.put("time", Utils.getcurrenttime());
                articleParams.put("state", "Car_parked");
                articleParams.put("zone name", Constant.current_valet_zone.zone_name);
                articleParams.put("session id", Constant.driver_model1.getValet_session_id());


                FlurryAgent.logEvent("[v] Wrong_zone", articleParams);
                Localytics.tagEvent("[v] Wrong_zone", articleParams);

            } else {
                status_layout.setVisibility(View.VISIBLE);
                hours_layout.setVisibility(View.VISIBLE);
                spot_name.setText(model.zone_name);
                fab.setVisibility(View.VISIBLE);
                fab_lable.setVisibility(View.VISIBLE);

                try {
                    Utils.getCarModelfromid(Constant.car_id);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                time_away.setText("Valet zone");
                // CAR_PICKED shows "Parking in progress"; every other state shows "Car parked".
                if (Constant.state == States.CAR_PICKED) {
                    status.setText("Parking in progress");
                } else {
                    status.setText("Car parked");
                }

                timelot.setText(model.available_from + " - " + model.available_till);
            }
        } catch (Exception e) {


            e.printStackTrace();
        }
    }
}
