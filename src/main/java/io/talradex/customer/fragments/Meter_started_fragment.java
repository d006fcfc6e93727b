/*
 * Shows a parking session whose meter is running. onCreateView fills the spot details from
 * Constant.current_spot or, when that is null, from Constant.session_active_model. It also wires
 * the navigation, rate card, support call and QR scan-out taps, and starts a chronometer that
 * writes the elapsed time to two labels. A successful scan-out comes back through
 * onActivityResult, which starts StopBillingTask. Its callback, onTaskCompleted, either shows an
 * error or calls leave_spot, which clears the map and saved data, stops the polling service, sets
 * METER_STOPPED and opens Billing_card. A "stop_billing" broadcast, received only between onResume
 * and onPause, also runs leave_spot, and all shared state lives in static fields of Constant and
 * MainActivity.
 */
package io.talradex.customer.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.activities.Billing_card;
import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.activities.Zxing_scanner;
import io.talradex.customer.asynctasks.StopBillingTask;
import io.talradex.customer.models.Session_Active_Model;
import io.talradex.customer.models.States;
import io.talradex.customer.receivers.Polling_service;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Meter_started_fragment extends Fragment implements Utils.OnTaskCompleted {


    TextView spot_name, time_away, status, timelot, car_name, rate_card, paymode, paytm_bal;
    FloatingActionButton fab;
    /**
     * Request code for the QR scanner activity; onActivityResult matches it to start the
     * stop-billing request.
     */
    static final int OUT_CODE = 2;
    /**
     * Request code sent with the CALL_PHONE permission request and matched in
     * onRequestPermissionsResult.
     */
    final int REQUEST_CALL_PHONE = 112;
    /**
     * Static, so other classes can reach the running timer; each onCreateView overwrites it with
     * the newly inflated chronometer.
     */
    public static Chronometer stopwatch;
    public static TextView tv_sheet_timer;
    /**
     * elapsedRealtime at view creation; it is used as the chronometer base and saved under the
     * "base" key.
     */
    public static long startTime;
    /**
     * Task id given to StopBillingTask; onTaskCompleted compares MainActivity.task_type with it.
     * It happens to equal OUT_CODE, but the two values are used in different places.
     */
    public static final int leave_spot_task = 2;
    public static final int MY_PERMISSIONS_CAMERA = 13;
    /**
     * Milliseconds the session had already run before this view was created; each tick adds it so
     * the display shows total session time, not time since the screen opened.
     */
    long reftime = 0;
    View bottomSheet3;


    public Meter_started_fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_card3, container, false);

        spot_name = (TextView) rootView.findViewById(R.id.textView102_3);
        time_away = (TextView) rootView.findViewById(R.id.textView103_3);
        status = (TextView) rootView.findViewById(R.id.textView106_3);
        timelot = (TextView) rootView.findViewById(R.id.textView107_3);
        paytm_bal = (TextView) rootView.findViewById(R.id.textView111_3);
        car_name = (TextView) rootView.findViewById(R.id.textView109_3);
        rate_card = (TextView) rootView.findViewById(R.id.textView129_3);
        paymode = (TextView) rootView.findViewById(R.id.paymode_3);
        tv_sheet_timer = (TextView) rootView.findViewById(R.id.textView93);

        stopwatch = (Chronometer) rootView.findViewById(R.id.chronometer);
        Localytics.tagScreen("Meter Started");


        fab = (FloatingActionButton) rootView.findViewById(R.id.fab3);


        // If the map or the session marker is not ready, the exception is caught and onCreateView
        // returns null, so no view, listeners or timer are set up.
        try {

            MainActivity.mMap.moveCamera(CameraUpdateFactory.newLatLng(MainActivity.session_marker.getPosition()));
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        // A non-null current_spot means the spot was chosen in this run; otherwise the details
        // come from the session model that was loaded for an active session.
        if (Constant.current_spot != null) {
            spot_name.setText(Constant.current_spot.name);
            time_away.setText(Constant.current_spot.address1 + " " + Constant.current_spot.address2);
            // Shows the first two space-separated tokens of the in-time, e.g. "A B C" gives
            // "Parked at A B"; an in-time with no space throws at index 1.
            status.setText("Parked at " + Constant.booking_model.getIntime().split(" ")[0] + " " + Constant.booking_model.getIntime().split(" ")[1]);
            timelot.setText(Constant.current_spot.available_from + " - " + Constant.current_spot.available_till);
            // A paymode of 0 is shown as wallet; any other value is shown as cash.
            if (Constant.paymode == 0) {
                paymode.setText("WALLET");
                paymode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_paytm, 0, 0, 0);

            } else {
                paymode.setText("CASH");
                paymode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_money, 0, 0, 0);
            }
            // Logs the tap to both analytics services, then opens Google Maps directions from the
            // user's location to the spot.
            car_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("Username", Constant.user_model.getName());
                    articleParams.put("time", Utils.getcurrenttime());
                    articleParams.put("state", "meter started state");
                    articleParams.put("Parking spot", Constant.current_spot.name);
                    articleParams.put("Parking session", Constant.booking_model.getSession_id());
                    FlurryAgent.logEvent("[p] Meter started state", articleParams);
                    Localytics.tagEvent("[p] Navigation_clicked", articleParams);

                    // A geo string that does not parse, a null user location or a missing Maps app
                    // throws; the exception is only logged, so the tap does nothing visible.
                    try {
                        // Locale.ENGLISH keeps a dot as the decimal separator in %f whatever the
                        // device locale, e.g. 12.5 becomes "12.500000", so the URL stays
                        // parseable.
                        final String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)",
                                MainActivity.user_location.latitude, MainActivity.user_location.longitude,
                                getString(R.string.your_location),
                                Double.parseDouble(Constant.current_spot.geo_x), Double.parseDouble(Constant.current_spot.geo_y),
                                getString(R.string.parking_spot));
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        // Naming the Maps activity sends the intent straight to the Maps app
                        // instead of showing a chooser.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }


                }
            });

        } else {
            // Same layout as above but filled from session_active_model; the in-time still comes
            // from booking_model.
            spot_name.setText(Constant.session_active_model.getName());
            time_away.setText(Constant.session_active_model.getAddress1() + " " + Constant.session_active_model.getAddress2());
            status.setText("Parked at " + Constant.booking_model.getIntime().split(" ")[0] + " " + Constant.booking_model.getIntime().split(" ")[1]);
            timelot.setText(Constant.session_active_model.getAvailable_from() + " - " + Constant.session_active_model.getAvailable_till());

            // The comparison is exact and case-sensitive: only "Paytm" shows wallet; any other
            // value, including other casings, shows cash.
            if (Constant.session_active_model.getPaymode().equals("Paytm")) {
                paymode.setText("WALLET");
                paymode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_paytm, 0, 0, 0);
            } else {
                paymode.setText("CASH");
                paymode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_money, 0, 0, 0);
            }
            car_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("Username", Constant.user_model.getName());
                    articleParams.put("time", Utils.getcurrenttime());
                    articleParams.put("state", "meter started state");
                    articleParams.put("Parking spot", Constant.session_active_model.getName());
                    articleParams.put("Parking session", Constant.session_active_model.getSession_id());
                    FlurryAgent.logEvent("[p] Meter started state", articleParams);
                    Localytics.tagEvent("[p] Navigation_clicked", articleParams);

                    try {
                        final String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)",
                                MainActivity.user_location.latitude, MainActivity.user_location.longitude,
                                getString(R.string.your_location),
                                Double.parseDouble(Constant.session_active_model.getGeo_x()), Double.parseDouble(Constant.session_active_model.getGeo_y()),
                                getString(R.string.parking_spot));
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }


                }
            });

        }


        // time_diff is the time already spent on the session. If the model is null or the
        // conversion throws, reftime stays 0 and the timer counts from this view's creation.
        try {

            Log.e("Session active model", Constant.session_active_model.getTime_diff());
            reftime = Utils.time_to_milli(Constant.session_active_model.getTime_diff());

        } catch (Exception e1) {

            e1.printStackTrace();
            reftime = 0;
        }

        Log.e("Reference time", reftime + "");


        // The analytics step is in its own try because current_spot can be null in the
        // restored-session path; a failure there still lets the rate card open.
        rate_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("Username", Constant.user_model.getName());
                    articleParams.put("time", Utils.getcurrenttime());
                    articleParams.put("state", "meter started state");
                    articleParams.put("Parking spot", Constant.current_spot.name);
                    articleParams.put("Parking session", Constant.booking_model.getSession_id());
                    FlurryAgent.logEvent("[p] Meter started state", articleParams);
                    Localytics.tagEvent("[p] Rate_card_checked", articleParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Passes the session model; when that is null, show_rate_card falls back to
                // current_spot's prices.
                show_rate_card(Constant.session_active_model);
            }
        });


        // Logs a support event, then calls a fixed support number, asking for CALL_PHONE first if
        // it has not been granted.
        paytm_bal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {


                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("Username", Constant.user_model.getName());
                    articleParams.put("state", "meter started state");
                    articleParams.put("time", Utils.getcurrenttime());
                    articleParams.put("Parking spot", Constant.current_spot.name);
                    articleParams.put("Parking session", Constant.booking_model.getSession_id());
                    FlurryAgent.logEvent("[p] Support_clicked", articleParams);

                    Localytics.tagEvent("[p] Support_clicked", articleParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {


                    // Without the permission, this tap only asks for it; the call itself is placed
                    // from onRequestPermissionsResult once the permission is granted.
                    boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);

                    if (!hasPermission) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CALL_PHONE},
                                REQUEST_CALL_PHONE);

                    } else {
                        // ACTION_CALL dials at once without the dialer's confirmation, which is
                        // why CALL_PHONE must be held.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100000"));
                        startActivity(intent);
                    }

                } catch (Exception e) {


                    e.printStackTrace();
                }


            }
        });


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Scanning out needs the camera; without it the permission is requested and the
                // scan starts from onRequestPermissionsResult.
                boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

                // When the system reports that a rationale should be shown, the user is told why
                // before the request.
                if (!hasPermission) {
                    //chk camera permission
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CAMERA)){

                        // The fragment's own requestPermissions is used so the result reaches this
                        // fragment's onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_CAMERA);
                    } else {
                        Toast.makeText(getActivity(), "Camera permission is needed to scan the QR code", Toast.LENGTH_SHORT).show();
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_CAMERA);
                    }

                } else {
                    // The scanner opens only while the meter is running; the "in" extra set to
                    // false marks this as a scan-out.
                    if (Constant.state == States.METER_STARTED) {
                        Intent i = new Intent(getActivity(), Zxing_scanner.class);
                        i.putExtra("in", false);
                        startActivityForResult(i, OUT_CODE);
                    }
                }


            }
        });

        // Taken before the tick listener and the base are set, so the listener and setBase both
        // use this same instant.
        startTime = SystemClock.elapsedRealtime();
        MainActivity.countuptimer.setVisibility(View.VISIBLE);
        stopwatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer c) {
                // Since the base is startTime, ms is reftime plus the time since view creation.
                // For example, with reftime 3,725,000 at the first tick: seconds=3725, minutes=62,
                // hours=1, which reduce to 5 and 2, giving "1:02:05".
                long ms = SystemClock.elapsedRealtime() + reftime - c.getBase();
                long seconds = ms / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;
                // These checks give the same result as a plain modulo; they keep seconds and
                // minutes below 60 while hours keep growing without limit.
                if (seconds >= 60) {
                    seconds = seconds % 60;
                }
                if (minutes >= 60) {
                    minutes = minutes % 60;
                }
                String time = "";
                // Minutes and seconds are padded to two digits in each combination; hours are
                // never padded, so 10 hours shows as "10:00:00".
                if (minutes < 10 && seconds < 10) {
                    time = Long.toString(hours) + ":0" + Long.toString(minutes) + ":0" + Long.toString(seconds);
                } else if (minutes < 10) {
                    time = Long.toString(hours) + ":0" + Long.toString(minutes) + ":" + Long.toString(seconds);
                } else if (seconds < 10) {
                    time = Long.toString(hours) + ":" + Long.toString(minutes) + ":0" + Long.toString(seconds);
                } else {
                    time = Long.toString(hours) + ":" + Long.toString(minutes) + ":" + Long.toString(seconds);
                }
                tv_sheet_timer.setText(time);
                MainActivity.countuptimer.setText(time);


            }
        });

        // The base must be set before start() so the first tick measures from startTime; it is
        // also saved so the start instant outlives this view.
        stopwatch.setBase(startTime);
        Utils.save_data("base", startTime + "");
        stopwatch.start();

        return rootView;
    }

    /**
     * Builds a two-line price message from the session model, or from current_spot when the model
     * is null; the tabs line up the two rupee amounts in the dialog.
     */
    public void show_rate_card(Session_Active_Model session_active_model) {
        String msg;
        if (session_active_model == null) {
            msg = "Base Rate\t\t\t\t\t\t\t\t₹ " + Constant.current_spot.spot_price + "\n" +
                    "Incremental Rate\t\t\t₹ " + Constant.current_spot.inc_price;
        } else {
            msg = "Base Rate\t\t\t\t\t\t\t\t₹ " + session_active_model.getPrice() + "\n" +
                    "Incremental Rate\t\t\t₹ " + session_active_model.getInc_price();
        }

        // Not cancelable, so only the Ok button closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("Rate Card")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .show();
    }


    @Override
    public void onResume() {

        super.onResume();
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // fragment is resumed and the register and unregister calls stay paired.
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter("stop_billing"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("request code " + requestCode, "result code " + resultCode);
        // Check which request we're responding to
        if (resultCode == 1 || resultCode == 2) {
            switch (requestCode) {

                case OUT_CODE:
                    // The scanner must return data for these result codes; a true "result" extra
                    // means the scan-out was accepted.
                    if (data.getBooleanExtra("result", false)) {

                        // Prefers booking_model's session id and falls back to
                        // session_active_model's.
                        new StopBillingTask(getActivity(), this, leave_spot_task).execute((Constant.booking_model.getSession_id() != null) ? Constant.booking_model.getSession_id() : Constant.session_active_model.getSession_id());

                    }
                    break;

            }

        }
    }

    /**
     * Both branches repeat what the tap handlers would have done if the permission had already
     * been granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (Constant.state == States.METER_STARTED) {
                        Intent i = new Intent(getActivity(), Zxing_scanner.class);
                        i.putExtra("in", false);
                        startActivityForResult(i, OUT_CODE);
                    }

                } else {
                    Toast.makeText(getActivity(), "You dont have permission to call", Toast.LENGTH_SHORT).show();
                }
                // The return keeps the camera case from falling through into the call case.
                return;
            }
            case REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100000"));
                    startActivity(intent);

                } else {
                    Toast.makeText(getActivity(), "You dont have permission to call", Toast.LENGTH_SHORT).show();
                }
            }
        }


    }

    @Override
    public void onTaskCompleted(String response) {
        // The branch is chosen from the shared MainActivity.task_type, not from the response, so
        // it depends on that field holding leave_spot_task when this runs.
        switch (MainActivity.task_type) {

            case leave_spot_task:
                // A non-null response is treated as a failure and null as success; on failure the
                // timer stops but the session stays on screen so the user can retry.
                if (response != null) {
                    stopwatch.stop();
                    // The session name comes from session_active_model; if that throws, for
                    // example because the model is null, the name from meter_model is used
                    // instead.
                    try {

                        show_dialog(getActivity(), "Error", "Error in closing session. Please retry or refer supervisor with code: " + Constant.session_active_model.getSession_name() + " for assistance");
                    } catch (Exception e) {

                        show_dialog(getActivity(), "Error", "Error in closing session. Please retry or refer supervisor with code: " + Constant.meter_model.getSession_name() + " for assistance");
                        e.printStackTrace();

                    }


                } else {

                    // The billing_stopped event reads only booking_model, so that model must be
                    // set on the success path.
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("Username", Constant.user_model.getName());
                    articleParams.put("time", Utils.getcurrenttime());
                    articleParams.put("state", "meter started state");
                    articleParams.put("spot name", Constant.booking_model.getName());
                    articleParams.put("paymode", Constant.booking_model.getPayment_mode());
                    articleParams.put("session id", Constant.booking_model.getSession_id());
                    articleParams.put("total amount", Constant.booking_model.getTotal_amt()+"");
                    articleParams.put("total dur", Constant.booking_model.getTotal_dur());
                    FlurryAgent.logEvent("[p] billing_stopped", articleParams);
                    Localytics.tagEvent("[p] billing_stopped", articleParams);


                    leave_spot(true);


                }


                break;


            case 3:
                if (Constant.is_session_active) {
                }
                break;

        }

    }


    /**
     * Ends the session on the client: it clears the map and saved keys, stops polling, moves to
     * METER_STOPPED, opens the billing screen, then removes the bottom-sheet fragment and resets
     * the toolbar.
     */
    public void leave_spot(boolean is_feedback) {


        // The marker is removed before mMap.clear(), which clears every remaining map object.
        MainActivity.session_marker.remove();
        MainActivity.mMap.clear();


        // Clears the saved drawing and session details so a later launch does not restore the
        // finished session.
        Utils.save_data("map_drawn", "false");
        Utils.save_data("data", "");


        Utils.save_data("stop_notification", "true");
        Utils.save_data("timer_on", "false");


        Log.e("Demand:OnClick", "stop_notification is made true and map_drawn is made false");
        Log.e("Demand:OnClick", "map_drawn is not drawn");

        Utils.save_data("parking_details", "");
        Utils.save_data("address", "");
        Utils.save_data("req_hrs", "");
        Utils.save_data("watchman", "");

        // Stops the background polling service that ran for the active session.
        Intent pollingIntent = new Intent(getActivity(), Polling_service.class);
        getActivity().stopService(pollingIntent);


        // The in-memory state is changed first, and save_state then stores it.
        Constant.state = States.METER_STOPPED;
        Utils.save_state();
        MainActivity.countuptimer.setVisibility(View.INVISIBLE);

        Intent intent = new Intent(getActivity(), Billing_card.class);
        getActivity().startActivity(intent);



        // Removes whatever fragment is in the bottom-sheet container, which ends this session
        // card.
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.design_bottom_sheet)).commit();
        MainActivity.toggle_layout_ll.setVisibility(View.GONE);
        MainActivity.x.setVisibility(View.VISIBLE);
        MainActivity.toolbar_text.setText("Select a spot");


    }

    /**
     * Shows a modal message that only the OK button closes.
     */
    public void show_dialog(Activity context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .show();
    }

    /**
     * Handles the "stop_billing" broadcast, which ends the session the same way a successful
     * stop-billing response does.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {


            // The marker icon changes just before leave_spot removes the marker and clears the
            // map.
            MainActivity.session_marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.moving_car));

            leave_spot(true);


        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume; both calls must stay in this pair of lifecycle
        // methods.
        getActivity().unregisterReceiver(mMessageReceiver);
    }
}
