/*
 * Shows the assigned driver's card in the bottom sheet during a valet session and moves the app
 * between session stages. onCreateView fills the card from Constant.driver_model1 when the state
 * is VALET_REQUESTED, and otherwise places the pin marker for the return leg and fills the card
 * from Constant.driver_model2. driver_details then wires the call, cancel, navigate, rate card and
 * support buttons. A cancel runs Cancel_valetTask, and its result comes back to onTaskCompleted,
 * which either returns to the running meter (start_meter) or tears the session down (cancel_spot).
 * While resumed, three broadcast receivers react to the actions "V01", "V03" and "V04", and most
 * shared state lives in static fields of MainActivity and Constant.
 */
package io.talradex.customer.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.localytics.android.Localytics;

import de.hdodenhof.circleimageview.CircleImageView;

import io.talradex.customer.R;
import io.talradex.customer.activities.Billing_card;
import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.asynctasks.Cancel_valetTask;
import io.talradex.customer.models.App_type;
import io.talradex.customer.models.Driver_detail_Model;
import io.talradex.customer.models.States;
import io.talradex.customer.receivers.Poll_service_valet;
import io.talradex.customer.receivers.Polling_service;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Driver_detail_fragment extends Fragment implements Utils.OnTaskCompleted {

    /**
     * Bound in onCreateView; driver_details writes to them, so it must only run after these
     * lookups.
     */
    TextView car_name, driver_name, contact, otp, cancel, navigate, support, rate_card, driver_rate, paymode;
    CircleImageView iv_image;

    static public Driver_detail_fragment object;

    /**
     * cancel_valet_task is handed to Cancel_valetTask as its task code, and onTaskCompleted
     * matches the same value.
     */
    static public int task_type = -1;
    public final static int cancel_valet_task = 1;

    //// permission codes
    final int REQUEST_CALL_PHONE = 112;
    /**
     * Two separate request codes let onRequestPermissionsResult tell a support call apart from a
     * driver call after the user answers the permission prompt.
     */
    final int REQUEST_CALL_DRIVER = 113;


    public Driver_detail_fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflatedView = inflater.inflate(R.layout.fragment_card4, container, false);

        driver_name = (TextView) inflatedView.findViewById(R.id.tv_driver_name);
        driver_rate = (TextView) inflatedView.findViewById(R.id.tv_driver_rate);
        paymode = (TextView) inflatedView.findViewById(R.id.tv_paymode);
        car_name = (TextView) inflatedView.findViewById(R.id.tv_car_id);
        contact = (TextView) inflatedView.findViewById(R.id.tv_contact);
        cancel = (TextView) inflatedView.findViewById(R.id.tv_cancel);
        navigate = (TextView) inflatedView.findViewById(R.id.tv_navigate);
        support = (TextView) inflatedView.findViewById(R.id.tv_support);
        rate_card = (TextView) inflatedView.findViewById(R.id.tv_rate_card);
        otp = (TextView) inflatedView.findViewById(R.id.tv_otp);
        iv_image = (CircleImageView) inflatedView.findViewById(R.id.imageView8);


        // The state picks the leg. VALET_REQUESTED is the pickup leg and uses driver_model1. Every
        // other state is treated as the return leg, which uses driver_model2 and the pin marker.
        if (Constant.state == States.VALET_REQUESTED ) {
            driver_details(Constant.driver_model1);

            Localytics.tagScreen("Valet Requested");

        } else {


            Localytics.tagScreen("Return Car Requested");

            // An empty saved pin means the return leg is being shown for the first time. The
            // marker goes at the current camera target, and that target is saved as JSON so a
            // recreated view puts the pin on the same spot even if the camera has moved since.
            if(Utils.get_saved_data("pin_location").equals("")) {


                // The icon is the ETA board drawable with the saved "eta" text drawn onto it.
                MainActivity.pin_location_marker = MainActivity.mMap.addMarker( new MarkerOptions()
                        .position(MainActivity.mMap.getCameraPosition().target)
                        .icon(BitmapDescriptorFactory.fromBitmap(Utils.writeTextOnDrawable2(getActivity(),R.drawable.ic_eta_board,Utils.get_saved_data("eta")))));

                Utils.save_data("pin_location",Constant.getGson().toJson(MainActivity.mMap.getCameraPosition().target));

            }
            else {
                // Restores the pin from the LatLng JSON written by the branch above.
                MainActivity.pin_location_marker = MainActivity.mMap.addMarker( new MarkerOptions()
                        .position(Constant.getGson().fromJson(Utils.get_saved_data("pin_location"),LatLng.class))
                        .icon(BitmapDescriptorFactory.fromBitmap(Utils.writeTextOnDrawable2(getActivity(),R.drawable.ic_eta_board,Utils.get_saved_data("eta")))));

            }

            // Both branches assign pin_location_marker, so the camera can always centre on it
            // here.
            MainActivity.mMap.animateCamera(CameraUpdateFactory.newLatLng(MainActivity.pin_location_marker.getPosition()));

            driver_details(Constant.driver_model2);
            // ivMarker stays hidden while the fixed pin marker is shown. cancel_spot and the "V04"
            // receiver make it visible again.
            MainActivity.ivMarker.setVisibility(View.INVISIBLE);

        }

        // Uses the first polygon's visibility as the signal that the zone overlay is off. If it is
        // off, the overlay is turned on and Poll_service_valet is started, unless its isrunning
        // flag says it already runs. get(0) assumes the polygon list is not empty.
        if (!MainActivity.polygon.get(0).isVisible()) {
            MainActivity.polygons_visible(true);
            if (!Poll_service_valet.isrunning) {
                getActivity().startService(new Intent(getActivity(), Poll_service_valet.class));

            }
        }


        return inflatedView;
    }

    @Override
    public void onTaskCompleted(final String result) {
        // The case only runs when MainActivity.task_type equals cancel_valet_task (1). Any other
        // value leaves this method doing nothing.
        switch (MainActivity.task_type) {
            case Driver_detail_fragment.cancel_valet_task:

                // Only the exact string "OK" counts as success. Any other result becomes the body
                // of an error dialog.
                if (result.equals("OK")) {

                    // Clearing the saved pin makes the next return request place a fresh pin at
                    // the camera target (see onCreateView).
                    Utils.save_data("pin_location","");

                    // Cancelling in CAR_REQUESTED withdraws a return request, so the session falls
                    // back to CAR_PARKED and its meter. Any other state is a cancelled pickup,
                    // which ends the session through cancel_spot.
                    if(Constant.state == States.CAR_REQUESTED ) {
                        Constant.state = States.CAR_PARKED;
                        Utils.save_state();
                        MainActivity.pin_location_marker.remove();
                        MainActivity.ivMarker.setVisibility(View.VISIBLE);
                        start_meter();
                    }
                    else {
                        MainActivity.x.setVisibility(View.VISIBLE);
                        cancel_spot();
                        Toast.makeText(getActivity(), "Successfully cancelled the request", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    Utils.show_dialog(getActivity(), getString(R.string.error), result, false);
                break;
        }
    }

    /**
     * Ends a pickup session. It logs the event, swaps the bottom sheet back to Request_valet_from,
     * unlocks the drawer, stops Poll_service_valet, clears the map markers and resets the state to
     * ETA_REQUESTED and the app type to VALET, then requests the server for the camera target. The
     * state is saved before requestServer runs.
     */
    public void cancel_spot() {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Username", Constant.user_model.getName());
        articleParams.put("time", Utils.getcurrenttime());
        // Reads driver_model1, current_valet_zone and user_model without null checks, so all three
        // must be set before a cancel.
        articleParams.put("session_id", Constant.driver_model1.getValet_session_id());
        articleParams.put("zone name", Constant.current_valet_zone.zone_name);
        articleParams.put("zone id", "" + Constant.current_valet_zone.zone_id);
        FlurryAgent.logEvent("[v] car_pickup cancelled", articleParams);
        Localytics.tagEvent("[v] car_pickup_cancelled", articleParams);



        MainActivity.toggle_layout_ll.setVisibility(View.VISIBLE);




        Fragment newFragment = new Request_valet_from();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
        // replace() swaps out whatever fragment currently fills design_bottom_sheet, including
        // this one.
        ft.replace(R.id.design_bottom_sheet, newFragment).commit();

        MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        MainActivity.toggle.setDrawerIndicatorEnabled(true);


        getActivity().stopService(new Intent(getActivity(), Poll_service_valet.class));

        // Both markers are removed without null checks, so a session marker and a pin marker must
        // exist when this runs.
        MainActivity.session_marker.remove();
        MainActivity.pin_location_marker.remove();
        MainActivity.ivMarker.setVisibility(View.VISIBLE);
        MainActivity.rlsearch.setVisibility(View.VISIBLE);
        MainActivity.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        Constant.state = States.ETA_REQUESTED;
        Utils.save_state();

        Constant.app_type = App_type.VALET;
        Utils.save_app_type();



        // Asks the server again for the spot now under the camera, which is where the map is after
        // the pin marker is removed.
        MainActivity.newInstance().requestServer(MainActivity.mMap.getCameraPosition().target);

    }


    /**
     * The dialog cannot be dismissed by back or an outside tap, so only OK closes it. OK stops
     * Polling_service and then runs cancel_spot, which also stops Poll_service_valet.
     */
    public void show_dialog(Activity context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        getActivity().stopService(new Intent(getActivity(), Polling_service.class));
                        cancel_spot();
                    }
                }).show();

    }

    /**
     * Logs the billing start and puts Valet_meter_fragment in the bottom sheet. It is reached from
     * a cancelled return request and from the "V01" receiver.
     */
    public void start_meter() {

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Username", Constant.user_model.getName());
        articleParams.put("time", Utils.getcurrenttime());
        articleParams.put("state", "request_valet");
        articleParams.put("zone name", Constant.current_valet_zone.zone_name);
        articleParams.put("session id", Constant.driver_model1.getValet_session_id());
        FlurryAgent.logEvent("[v] Billing_started", articleParams);
        Localytics.tagEvent("[v] Billing_started", articleParams);

        MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        MainActivity.toggle.setDrawerIndicatorEnabled(true);
        Fragment newFragment = new Valet_meter_fragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
        ft.replace(R.id.design_bottom_sheet, newFragment).commit();

    }


    /**
     * "V01": the car has been picked up. The pin is removed, the session marker switches to the
     * moving-car icon, the meter starts, and a reminder dialog is shown.
     */
    private BroadcastReceiver carPickedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            MainActivity.pin_location_marker.remove();
            MainActivity.session_marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.moving_car));
            start_meter();
            // getActivity() is non-null here because the receivers are only registered between
            // onResume and onPause.
            show_requestcar_dialog(getActivity());
            MainActivity.ivMarker.setVisibility(View.VISIBLE);
            MainActivity.toolbar_text.setText("Request for car");
        }
    };

    /**
     * "V03" only changes the session marker's icon and logs the event. It uses the return-leg
     * session id from driver_model2.
     */
    private BroadcastReceiver carRepickedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            MainActivity.session_marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.moving_car));
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("Username", Constant.user_model.getName());
            articleParams.put("time", Utils.getcurrenttime());
            articleParams.put("zone name", Constant.current_valet_zone.zone_name);
            articleParams.put("session id", Constant.driver_model2.getValet_session_id());
            FlurryAgent.logEvent("[v] Car_repicked", articleParams);
            Localytics.tagEvent("[v] Car_repicked", articleParams);

        }
    };

    /**
     * "V04": the car is back. It logs the totals from booking_model, clears the map, restores the
     * request form, fills the booking model, stops polling and opens Billing_card.
     */
    private BroadcastReceiver carReturnedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("Username", Constant.user_model.getName());
            articleParams.put("time", Utils.getcurrenttime());
            articleParams.put("zone name", Constant.current_valet_zone.zone_name);
            articleParams.put("session id", Constant.driver_model2.getValet_session_id());
            articleParams.put("paymode",Utils.getpaymode(Constant.paymode));
            // Prefixing "" turns the total amount into a String for the parameter map.
            articleParams.put("total amount",""+Constant.booking_model.getTotal_amt());
            articleParams.put("total dur",Constant.booking_model.getTotal_dur());


            FlurryAgent.logEvent("[v] Car_returned", articleParams);
            Localytics.tagEvent("[v] Car_returned", articleParams);


            MainActivity.pin_location_marker.remove();
            MainActivity.session_marker.remove();
            MainActivity.ivMarker.setVisibility(View.VISIBLE);
            MainActivity.countuptimer.setVisibility(View.INVISIBLE);


            Fragment newFragment = new Request_valet_from();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
            ft.replace(R.id.design_bottom_sheet, newFragment).commit();
            // Runs before Billing_card starts, so booking_model already has its name and addresses
            // when that activity opens.
            build_booking_model_for_valet();
            getActivity().stopService(new Intent(getActivity(), Poll_service_valet.class));
            Intent i = new Intent(getActivity(), Billing_card.class);
            startActivity(i);

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause as a matched set. Unregistering a receiver
        // that is not registered throws IllegalArgumentException, so the two lists must stay in
        // step.
        getActivity().registerReceiver(carPickedReceiver, new IntentFilter("V01"));
        getActivity().registerReceiver(carRepickedReceiver, new IntentFilter("V03"));
        getActivity().registerReceiver(carReturnedReceiver, new IntentFilter("V04"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(carPickedReceiver);
        getActivity().unregisterReceiver(carRepickedReceiver);
        getActivity().unregisterReceiver(carReturnedReceiver);
    }


    /**
     * Fills the card from model and sets the button listeners. The listeners capture model, so
     * calls, cancels and navigation use the driver shown when this ran.
     */
    public void driver_details(final Driver_detail_Model model) {


        driver_name.setText(model.getFirst_name());
        // For example, a rating of 4.5 displays as " (4.5)".
        driver_rate.setText(" (" + model.getRating() + ")");
        // A paymode of 0 shows the wallet icon with the label "WALLET". Any other value shows the
        // money icon with the label from Utils.getpaymode.
        if(Constant.paymode==0) {
            paymode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_paytm, 0, 0, 0);
            paymode.setText("WALLET");
        }
        else {
            paymode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_money, 0, 0, 0);
            paymode.setText(Utils.getpaymode(Constant.paymode));

        }
        // The licence text comes from Constant.car_model, not from the driver model.
        car_name.setText(Constant.car_model.getLisence());
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // CALL_PHONE is a runtime permission. Without it, the prompt is raised with
                    // REQUEST_CALL_DRIVER and the click stops.
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
                    boolean hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

                    if (!hasPermission) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                REQUEST_CALL_DRIVER);
                        return; // the call is placed once granted, in onRequestPermissionsResult
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // ACTION_CALL dials straight away. Any exception, such as a missing handler,
                    // ends in the toast below.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + model.getPhone_no()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No phone number available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        otp.setText(model.getOtp());
        iv_image.setImageBitmap(Utils.string_to_bitmap(model.getImage(), getActivity()));
        // The first cancel listener allows cancelling only during VALET_REQUESTED.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constant.state == States.VALET_REQUESTED) {
                    new Cancel_valetTask(getActivity(), Driver_detail_fragment.this, cancel_valet_task).execute(model.getValet_session_id());
                } else {

                    Toast.makeText(getActivity(), "You cant cancel it right now", Toast.LENGTH_SHORT).show();

                }


            }
        });

        // A view holds one click listener, so for return-leg states this replaces the listener
        // above. Cancel is allowed in CAR_REQUESTED, while REQUEST_CAR_PICKED shows the refusal
        // toast. These states also start the stopwatch.
        if (Constant.state == States.CAR_REQUESTED || Constant.state == States.REQUEST_CAR_PICKED) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (Constant.state == States.CAR_REQUESTED) {
                        new Cancel_valetTask(getActivity(), Driver_detail_fragment.this, cancel_valet_task).execute(model.getValet_session_id());
                    } else {
                        Toast.makeText(getActivity(), "You cant cancel it right now", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            MainActivity.start_stop_watch();
        }


        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Username", Constant.user_model.getName());
                articleParams.put("time", Utils.getcurrenttime());
                articleParams.put("state", "request_valet");
                articleParams.put("zone name", Constant.current_valet_zone.zone_name);
                articleParams.put("session id", Constant.driver_model1.getValet_session_id());
                FlurryAgent.logEvent("[v] Navigation_clicked", articleParams);
                Localytics.tagEvent("[v] Navigation_clicked", articleParams);


                try {

                    // Locale.ENGLISH keeps %f using '.' as the decimal point on every device, e.g.
                    // 12.5 rather than 12,5. pin_x fills the latitude and pin_y the longitude.
                    // Unparseable text throws NumberFormatException, which is caught below.
                    String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", MainActivity.user_location.latitude, MainActivity.user_location.longitude, getString(R.string.your_location), Double.parseDouble(model.getPin_x()), Double.parseDouble(model.getPin_y()), "Pin Location");
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    // Pins the intent to the Maps app. If that app is absent, startActivity throws
                    // ActivityNotFoundException, which is caught, and nothing opens.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        rate_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Username", Constant.user_model.getName());
                articleParams.put("time", Utils.getcurrenttime());
                articleParams.put("state", "request_valet");
                articleParams.put("zone name", Constant.current_valet_zone.zone_name);
                articleParams.put("session id", Constant.driver_model1.getValet_session_id());
                FlurryAgent.logEvent("[v] Meter started state", articleParams);
                Localytics.tagEvent("[v] Ratecard_clicked", articleParams);


                // Passes null to show_rate_card. Only the logging above differs from the support
                // button.
                MainActivity.show_rate_card(null);


            }
        });

        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Username", Constant.user_model.getName());
                articleParams.put("time", Utils.getcurrenttime());
                articleParams.put("state", "request_valet");
                articleParams.put("zone name", Constant.current_valet_zone.zone_name);
                articleParams.put("session id", Constant.driver_model1.getValet_session_id());
                FlurryAgent.logEvent("[v] Meter started state", articleParams);
                Localytics.tagEvent("[v] Support_clicked", articleParams);



                // Raises the CALL_PHONE prompt with REQUEST_CALL_PHONE. On a grant,
                // onRequestPermissionsResult dials the support number itself.
                try {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
                    boolean hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

                    if (!hasPermission) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                REQUEST_CALL_PHONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



                // A failed dial, for example a SecurityException, shows the "No Support" toast.
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100100"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No Support available for now", Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    /**
     * Shows the return-request reminder without a title bar. The view textView114 acts as its OK
     * button and only dismisses it.
     */
    public void show_requestcar_dialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.valet_return_request_reminder);
        dialog.show();

        TextView ok = (TextView) dialog.findViewById(R.id.textView114);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // grantResults is empty when the prompt is interrupted, and that case is treated as a
        // denial.
        switch (requestCode) {
            case REQUEST_CALL_PHONE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100100"));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "You dont have permission to call", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQUEST_CALL_DRIVER:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent;
                    // The clicked model is not available here, so the driver is picked by state,
                    // the same way onCreateView chose the model: VALET_REQUESTED means
                    // driver_model1, and any other state means driver_model2.
                    if (Constant.state == States.VALET_REQUESTED) {
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Constant.driver_model1.getPhone_no()));
                    }
                    else {
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Constant.driver_model2.getPhone_no()));
                    }

                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "You dont have permission to call", Toast.LENGTH_SHORT).show();

                }
                break;
            }


        }

    }


    /**
     * Fills Constant.booking_model's name and two addresses for the billing screen. If
     * driver_model1 has a pin address, they come from the current zone and the two driver models.
     * Otherwise they come from valet_session_model.
     */
    public void build_booking_model_for_valet()
    {

        if(Constant.driver_model1.getPin_address()!=null) {

            Constant.booking_model.setName(Constant.current_valet_zone.zone_name);
            Constant.booking_model.setAddress1(Constant.driver_model1.getPin_address());
            Constant.booking_model.setAddress2(Constant.driver_model2.getPin_address());

        }
        else
        {
            Constant.booking_model.setName(Constant.valet_session_model.getValet_zone());
            Constant.booking_model.setAddress1(Constant.valet_session_model.getPin_address1());
            Constant.booking_model.setAddress2(Constant.valet_session_model.getPin_address2());

        }

    }

}
