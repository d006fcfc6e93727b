/*
 * Shows and drives the bottom-sheet card for a parking spot the user has requested but not yet
 * started billing on. It reads the shared spot, session, state and payment data in Constant and
 * the map and toolbar views held statically by MainActivity. From the card the user can navigate
 * to the spot, view the rate card, call support, or use the floating button. On a bookable spot
 * that button opens the QR scanner, and a successful entry scan starts billing; otherwise it opens
 * a rating dialog. Background task results come back through onTaskCompleted. cancel_spot resets
 * to spot selection, and Start_my_meter swaps in the meter fragment.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.localytics.android.Localytics;

import io.talradex.customer.R;
import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.activities.Zxing_scanner;
import io.talradex.customer.asynctasks.Cancel_parkingTask;
import io.talradex.customer.asynctasks.Rating_Task;
import io.talradex.customer.asynctasks.StartBillingTask;
import io.talradex.customer.helper.BroadcastService;
import io.talradex.customer.models.App_type;
import io.talradex.customer.models.Booking_Model;
import io.talradex.customer.models.States;
import io.talradex.customer.receivers.Polling_service;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Spot_requested_fragment extends Fragment implements Utils.OnTaskCompleted {
    TextView spot_name,time_away,status,timelot,paytm_bal,car_name,rate_card,paymode,fablable;
    /**
     * IN_CODE and OUT_CODE serve twice: as request codes given to startActivityForResult and as
     * the result codes Zxing_scanner must send back.
     */
    static final int IN_CODE = 1;
    static final int OUT_CODE =2;
    FloatingActionButton fab;
    /**
     * REQUEST_CALL_PHONE and MY_PERMISSIONS_CAMERA only tell the two permission requests apart in
     * onRequestPermissionsResult.
     */
    final int REQUEST_CALL_PHONE = 112;
    public static final int MY_PERMISSIONS_CAMERA=13;
    /**
     * Set by Start_my_meter to the Meter_started_fragment it puts in the bottom sheet, so other
     * classes can reach the current card through this static.
     */
    public static Fragment newFragment;
    /**
     * Task-type codes matched in onTaskCompleted; cancel_parking_task shares the value 1 with
     * IN_CODE, but the two are compared in separate places and never meet.
     */
    public static final int cancel_parking_task=1;
    public static final int start_my_meter=5;
    public static int task_type=-1;


    /**
     * Needs Constant.current_spot and Constant.request_spot to be filled before the fragment is
     * shown, since every label and click handler reads them without null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_card2, container, false);
        spot_name = (TextView) inflatedView.findViewById(R.id.textView102_2);
        time_away = (TextView) inflatedView.findViewById(R.id.textView103_2);
        status = (TextView) inflatedView.findViewById(R.id.textView106_2);
        timelot = (TextView) inflatedView.findViewById(R.id.textView107_2);
        paytm_bal = (TextView) inflatedView.findViewById(R.id.textView111_2);
        car_name = (TextView) inflatedView.findViewById(R.id.textView109_2);
        rate_card = (TextView) inflatedView.findViewById(R.id.textView129_2);
        paymode = (TextView) inflatedView.findViewById(R.id.paymode_2);
        fab = (FloatingActionButton) inflatedView.findViewById(R.id.fab2);
        fablable = (TextView) inflatedView.findViewById(R.id.textView122);
        spot_name.setText(Constant.current_spot.name);
        // Needs at least one direction with one leg; an empty array throws while the view is
        // built.
        time_away.setText(Constant.request_spot.directions[0].legs[0].duration.text+" away");
        // Runs during view creation, so a spot that is already unavailable shows its cancel dialog
        // as soon as the card opens.
        Changestatus();
        if (Constant.current_spot.is_bookable) {
            fab.setVisibility(View.VISIBLE);
            fablable.setVisibility(View.VISIBLE);
        } else {
            // On API 21 and above the drawable is resolved against the activity theme; older
            // versions use the theme-less overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_white_24dp,this.getActivity().getTheme()));
            } else  {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_white_24dp));
            }
            fablable.setText("RATE IT" + "   ");
            paymode.setVisibility(View.GONE);
        }
        timelot.setText(Constant.current_spot.available_from+" - "+Constant.current_spot.available_till);
        // Only paymode 0 counts as wallet; any other value, including negative ones, is shown as
        // cash.
        if(Constant.paymode==0) {
            paymode.setText("WALLET");
            paymode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_paytm, 0, 0, 0);
        }
        else {
            paymode.setText("CASH");
            paymode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_money, 0, 0, 0);
        }
        // Opens turn-by-turn directions from the user's last known location to the spot, after
        // logging the click to both analytics services.
        car_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Username", Constant.user_model.getName());
                articleParams.put("time", Utils.getcurrenttime());
                articleParams.put("state", "spot_reqested_state");
                articleParams.put("Parking spot",Constant.current_spot.name);
                articleParams.put("Parking session",Constant.request_spot.getSession_id());
                FlurryAgent.logEvent("[p] Meter started state", articleParams);
                Localytics.tagEvent("[p] Navigation_clicked", articleParams);
                try{
                    // Locale.ENGLISH keeps the decimal point in the coordinates, so 12.5 is
                    // written as 12.5 and not as 12,5 in locales that use a comma. A geo_x or
                    // geo_y that does not parse throws NumberFormatException, and the catch below
                    // absorbs it.
                    String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", MainActivity.user_location.latitude, MainActivity.user_location.longitude, getString(R.string.your_location), Double.parseDouble(Constant.current_spot.geo_x), Double.parseDouble(Constant.current_spot.geo_y), getString(R.string.parking_spot));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // Setting the class name targets the Maps app directly; if it is not
                    // installed, startActivity throws and the error is only printed.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }
        });
        rate_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Username", Constant.user_model.getName());
                articleParams.put("time", Utils.getcurrenttime());
                articleParams.put("state", "spot_requested_state");
                articleParams.put("Parking spot",Constant.current_spot.name);
                articleParams.put("Parking session",Constant.request_spot.getSession_id());
                FlurryAgent.logEvent("[p] Meter started state", articleParams);
                Localytics.tagEvent("[p] Rate_card_checked", articleParams);

                MainActivity.show_rate_card(null);
            }
        });
        // The wallet-balance label acts as the support button and places a phone call.
        paytm_bal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,String> article_param = new HashMap<>();
                article_param.put("Username",Constant.user_model.getName());
                article_param.put("state", "spot_requested_state");
                article_param.put("time", Utils.getcurrenttime());
                article_param.put("Parking spot",Constant.current_spot.name);
                article_param.put("Parking session",Constant.request_spot.getSession_id());
                FlurryAgent.logEvent("[p] Support_clicked",article_param);
                Localytics.tagEvent("[p] Support_clicked",article_param);
                try{
                    boolean hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                    Intent intent;
                    // The fragment's own requestPermissions is used, so the answer arrives in this
                    // fragment's onRequestPermissionsResult, which places the call if permission
                    // is granted.
                    if(!hasPermission) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                    }
                    else{
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "5550100000"));
                        startActivity(intent);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The floating button does one of two things. On a bookable spot it scans a QR code,
        // asking for camera permission first if needed. On a non-bookable spot it opens the rating
        // dialog.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing, both branches send the same request and the scan is
                // launched later from onRequestPermissionsResult. Any state other than
                // METER_STARTED or SPOT_REQUESTED does nothing.
                if(Constant.current_spot.is_bookable){
                    if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.CAMERA)) {
                            // Denied once before: the user is told why, and asked again.
                            Toast.makeText(getActivity(), "Camera permission is needed to scan the QR code", Toast.LENGTH_SHORT).show();
                            requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                                    MY_PERMISSIONS_CAMERA);
                        } else {
                            // No explanation needed, we can request the permission.
                            requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                                    MY_PERMISSIONS_CAMERA);

                        }
                    }
                    else if(Constant.state==States.METER_STARTED){
                        // The "in" extra tells the scanner whether this is an entry scan (true) or
                        // an exit scan (false).
                        Intent i = new Intent(getActivity(),Zxing_scanner.class);
                        i.putExtra("in",false);
                        startActivityForResult(i,OUT_CODE);
                    }
                    else  if(Constant.state==States.SPOT_REQUESTED){
                        Intent i= new Intent(getActivity(),Zxing_scanner.class);
                        i.putExtra("in",true);
                        startActivityForResult(i, IN_CODE);
                    }
                }
                else{
                    info_spot_rating_dialog();
                }
            }
        });
        Localytics.tagScreen("Spot requested");
        return inflatedView;
    }

    /**
     * Dispatches on MainActivity.task_type, not on this class's own task_type field, so the shared
     * value must match the code passed to the task that produced result.
     */
    @Override
    public void onTaskCompleted (String result) {
        switch(MainActivity.task_type) {
            case cancel_parking_task:
                // Expects a non-null result; a result starting with "Error" is shown in a dialog,
                // and any other result stops polling and resets to spot selection.
                if (!result.startsWith("Error")) {
                    getActivity().stopService(new Intent(getActivity(), Polling_service.class));
                    cancel_spot();
                    Toast.makeText(getActivity(), getString(R.string.spot_booking_cancelled_msg), Toast.LENGTH_SHORT).show();
                } else
                    Utils.show_dialog(getActivity(), getString(R.string.error), result, false);
                break;
            // 10 is the code passed to Rating_Task in info_spot_rating_dialog. A null result means
            // the rating succeeded and the request is closed; any other result only asks the user
            // to retry.
            case 10:
                if(result==null) {
                    getActivity().stopService(new Intent(getActivity(),Polling_service.class));
                    cancel_spot();
                }
                else
                {
                    Toast.makeText(getActivity(),"Try once again",Toast.LENGTH_SHORT).show();
                }
                break;
            case start_my_meter:
                // The literal string "null", not a null reference, marks that billing could not
                // start. The dialog's OK button then cancels the spot.
                if(result.equals("null")){
                    show_dialog(getActivity(),"Spot not available","Please try some another spot or try after some time");
                }
                else
                {
                    Start_my_meter();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("request code "+requestCode,"result code "+resultCode);
        // The scanner's result code, not RESULT_OK, is compared against IN_CODE and OUT_CODE, so
        // Zxing_scanner must finish with 1 or 2. RESULT_OK (-1) and RESULT_CANCELED (0) fall
        // through and nothing happens. Only the IN_CODE request has a branch, so a returned
        // OUT_CODE scan does nothing here.
        if(resultCode==OUT_CODE || resultCode==IN_CODE)
            switch (requestCode) {
                case IN_CODE:
                    // Needs the scanner to return a data Intent; the "result" extra says whether
                    // the scanned code matched this spot.
                    if (data.getBooleanExtra("result", false)) {
                        Log.d("qr in matched", "true");
                        // Stops the foreground notification service before billing begins, using
                        // the stop action it expects.
                        Intent i = new Intent(getActivity(), BroadcastService.class);
                        i.setAction("com.truiton.foregroundservice.action.stopforeground");
                        getActivity().stopService(i);
                        try {
                            // Without any location permission billing is not started
                            if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                                break;
                            }
                            LocationServices.FusedLocationApi.getLastLocation(
                                    MainActivity.mGoogleApiClient);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String[] param = {Constant.request_spot.getSession_id()};
                        // start_my_meter routes the billing result to its case in onTaskCompleted.
                        new StartBillingTask(getActivity(), start_my_meter, this).execute(param);
                    }
                    break;
            }
    }
    /**
     * Reacts to the "start_billing" broadcast. Start_my_meter sets the toolbar to "PARKED", so
     * checking that text keeps the broadcast and the billing-task result from switching to the
     * meter card twice.
     */
    private BroadcastReceiver startBillingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!MainActivity.toolbar_text.getText().toString().equals("PARKED")) {
                Start_my_meter();
            }
        }
    };
    /**
     * Recomputes the availability label whenever a "spot_state" broadcast arrives, which can also
     * raise the unavailable dialog again.
     */
    private BroadcastReceiver spotStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Changestatus();
        }
    };
    /**
     * Unregistering here matches the registration in onResume; unregistering a receiver that is
     * not registered throws, so the two calls must stay paired across the lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(startBillingReceiver);
        getActivity().unregisterReceiver(spotStateReceiver);
    }
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(startBillingReceiver, new IntentFilter("start_billing"));
        getActivity().registerReceiver(spotStateReceiver, new IntentFilter("spot_state"));
    }
    /**
     * Returns the app from the requested-spot card to spot selection. It restores the drawer,
     * search bar and toolbar, clears the session's map overlays, persists the FRESH state and asks
     * the server for spots around the current camera target.
     */
    public void cancel_spot(){
        // Drops the bottom padding that Start_my_meter adds for the bottom sheet.
        MainActivity.mMap.setPadding(0,0,0,0);
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Username", Constant.user_model.getName());
        articleParams.put("time", Utils.getcurrenttime());
        articleParams.put("session_id",Constant.request_spot.getSession_id());
        articleParams.put("spot_id",Constant.current_spot.spot_id);
        articleParams.put("spot_name",Constant.current_spot.name);
        FlurryAgent.logEvent("[p] Spot cancelled", articleParams);
        Localytics.tagEvent("[p] Spot_cancelled",articleParams);
        MainActivity.toolbar_text.setText("Select a spot");
        MainActivity.toggle_layout_ll.setVisibility(View.VISIBLE);
        MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        MainActivity.toggle.setDrawerIndicatorEnabled(true);
        MainActivity.rlsearch.setVisibility(View.VISIBLE);
        MainActivity.ivMarker.setVisibility(View.INVISIBLE);
        // The state is checked before it is set to FRESH below; only a TALRADEX app in
        // SPOT_REQUESTED removes the route, marker, polygons and this bottom-sheet fragment.
        if(Constant.app_type== App_type.TALRADEX){
            if(Constant.state==States.SPOT_REQUESTED) {
                getActivity().stopService(new Intent(getActivity(), Polling_service.class));
                try {
                    MainActivity.polyline.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    MainActivity.session_marker.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the session marker cannot be removed, the whole map is cleared instead,
                    // which also drops every other marker and overlay.
                    MainActivity.mMap.clear();
                }
                try {
                    MainActivity.polygons_visible(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removes whatever fragment is in the bottom-sheet container, which is normally
                // this card.
                getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.design_bottom_sheet)).commit();
            }
            else {
                MainActivity.ivMarker.setVisibility(View.INVISIBLE);
            }
        }
        // Both values are saved right away through Utils so that the reset survives a restart of
        // the app.
        Constant.app_type = App_type.TALRADEX;
        Utils.save_app_type();
        Constant.state = States.FRESH;
        Utils.save_state();
        // Fetches spots for the point now at the centre of the map, not for the user's location.
        MainActivity.newInstance().requestServer(MainActivity.mMap.getCameraPosition().target);
    }
    /**
     * Completes the two permission requests made from the click handlers; an empty grantResults
     * array means the request was cancelled and counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the floating button's state check, so once camera permission is
                    // granted the right scan (exit when metered, entry when requested) starts
                    // without a second tap.
                    if(Constant.state==States.METER_STARTED){
                        Intent i = new Intent(getActivity(),Zxing_scanner.class);
                        i.putExtra("in",false);
                        startActivityForResult(i,OUT_CODE);
                    }
                    else  if(Constant.state==States.SPOT_REQUESTED){
                        Intent i= new Intent(getActivity(),Zxing_scanner.class);
                        i.putExtra("in",true);
                        startActivityForResult(i, IN_CODE);
                    }
                } else {
                    Toast.makeText(getActivity(), "You dont have permission to call", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Places the support call that the click handler deferred while the permission
                    // was asked for.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "5550100000"));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "You dont have permission to call", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }}

    /**
     * Non-cancelable alert whose only button stops polling and cancels the spot; it is used both
     * when a spot becomes unavailable and when billing could not start.
     */
    public void show_dialog(Activity context, String title, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(body).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().stopService(new Intent(getActivity(), Polling_service.class));
                        cancel_spot();
                    }
                })
                .show();
    }
    /**
     * Sets the availability label from the current spot's remaining time and slot counts. Parse
     * errors are caught and leave the label as it was.
     */
    private void Changestatus(){
        try {
            if(Constant.current_spot.is_bookable){
            // An hour part of "00" in remaining_time, such as "00:40", marks the spot unavailable
            // and shows the cancel dialog.
            if(Constant.current_spot.remaining_time.split(":")[0].equals("00")) {
                status.setText("Unavailable");
                status.setTextColor(Color.parseColor("#F44336"));
                show_dialog(getActivity(),"Unavailable","Spot is currently unavailable at this hour. Please check the spot timings for more details");
            }
            else if(Integer.parseInt(Constant.current_spot.avl_slots)>Integer.parseInt(Constant.current_spot.total_slots)/2) {
                status.setText("Available");
                status.setTextColor(Color.parseColor("#00BFA5"));
            }
            else if(Integer.parseInt(Constant.current_spot.avl_slots)==0){
                status.setText("Unavailable");
                status.setTextColor(Color.parseColor("#F44336"));
                show_dialog(getActivity(),"Unavailable","Spot is currently been taken and its unavailable. Please try after some time");
            }
            else if(Integer.parseInt(Constant.current_spot.avl_slots)<Integer.parseInt(Constant.current_spot.total_slots)/2){
                status.setText("Filling fast");
                status.setTextColor(Color.parseColor("#FB8C00"));
            }}
            else{
                // Non-bookable spots show N/A in the same colours as the spot name.
                status.setText("N/A");
                status.setTextColor(spot_name.getTextColors());
            }
        }
        catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * Moves from the requested state to billing. It swaps the route and pin for a parked-car
     * marker and saves a Booking_Model built from the current spot, session, meter, car and
     * payment mode. It then sets the toolbar to "PARKED" and replaces the bottom sheet with
     * Meter_started_fragment.
     */
    public void Start_my_meter() {
        // Unlike the polyline below, this removal has no try block, so session_marker must already
        // be set when billing starts.
        MainActivity.session_marker.remove();
        try {
            MainActivity.polyline.remove();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("Demand:OnClick","stop_notification is made false");
        MainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        MainActivity.toggle.setDrawerIndicatorEnabled(true);
        MainActivity.ivMarker.setVisibility(View.GONE);
        MainActivity.rlsearch.setVisibility(View.GONE);
        // Reuses an existing booking model and overwrites its fields; one is created only when
        // none exists yet.
        if (Constant.booking_model == null)
            Constant.booking_model = new Booking_Model();
        Constant.booking_model.setSlot_no(Constant.current_spot.parking_no);
        Constant.booking_model.setSession_id(Constant.request_spot.getSession_id());
        Constant.booking_model.setPer_hour_price(Constant.current_spot.spot_price);
        Constant.booking_model.setInc_price(Constant.current_spot.inc_price);
        Constant.booking_model.setAddress("" + Constant.current_spot.address1);

        Constant.booking_model.setName(Constant.current_spot.name);
        Constant.booking_model.setIntime(Constant.meter_model.getStart_time());
        Constant.booking_model.setCar_no(Constant.car_model.getLisence());
        Constant.booking_model.setPayment_mode(Utils.getpaymode(Constant.paymode));
        // Saved as JSON under "booking_model" so the active booking can be read back later.
        Utils.save_data("booking_model", Constant.getGson().toJson(Constant.booking_model));
        Log.e("start meter", "marker done");
        // A 300-pixel bottom padding keeps the centred marker above the meter card.
        MainActivity.mMap.setPadding(0, 0, 0, 300);
        // geo_x is used as the latitude and geo_y as the longitude, the same order as in the
        // navigation link.
        MainActivity.session_marker = MainActivity.mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(Constant.current_spot.geo_x), Double.parseDouble(Constant.current_spot.geo_y))).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_with_car)));
        MainActivity.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(Constant.current_spot.geo_x), Double.parseDouble(Constant.current_spot.geo_y))));
        MainActivity.mMap.animateCamera(
                CameraUpdateFactory.zoomTo(16));
        MainActivity.x.setVisibility(View.GONE);
        MainActivity.toolbar_text.setText("PARKED");
        // The confirmation dialog is shown before the fragment switch, on the same activity.
        show_start_dialog(getActivity());
        Fragment meter_started_state = new Meter_started_fragment();
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("Username", Constant.user_model.getName());
        articleParams.put("time", Utils.getcurrenttime());
        articleParams.put("state", "spot_requested_state");
        articleParams.put("spot name", Constant.current_spot.name);
        articleParams.put("session id", Constant.booking_model.getSession_id());
        FlurryAgent.logEvent("[p] Billing_started", articleParams);
        Localytics.tagEvent("[p] Billing_started", articleParams);
        newFragment = meter_started_state;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        // Replace the bottom sheet content with the meter fragment
        ft.replace(R.id.design_bottom_sheet, meter_started_state).commit();
    }
    /**
     * Shows the borderless billing-started notice; its OK text view only dismisses it.
     */
    public void show_start_dialog(Activity activity){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.parking_meter_start_dialog);
        dialog.show();
        final TextView ok = (TextView) dialog.findViewById(R.id.textView114);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Rates a non-bookable spot. OK sends the rating and closes the request through case 10 of
     * onTaskCompleted, while cancel cancels the parking request through cancel_parking_task.
     */
    private void info_spot_rating_dialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.info_spot_rating_dialog);
        final RatingBar ratebar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        final Button ok = (Button) dialog.findViewById(R.id.ok);
        final Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        // Keeps the two buttons exclusive: any rating above zero enables OK and disables cancel,
        // and a zero rating does the reverse.
        ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if(rating>0){
                    ok.setEnabled(true);
                    cancel.setEnabled(false);
                }
                else{
                    ok.setEnabled(false);
                    cancel.setEnabled(true);
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Passes four arguments: the literal "public", the session id, the rating as text
                // (for example "4.0"), and null.
                new Rating_Task(getActivity(),Spot_requested_fragment.this,10).execute("public",Constant.request_spot.getSession_id(),""+ratebar.getRating(),null);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The six arguments are, in order: the camera target's latitude, longitude and
                // zoom, then the user's latitude and longitude, then the session id.
                String[] params = {"" + MainActivity.mMap.getCameraPosition().target.latitude, "" + MainActivity.mMap.getCameraPosition().target.longitude, Float.toString(MainActivity.mMap.getCameraPosition().zoom), "" + MainActivity.user_location.latitude, "" + MainActivity.user_location.longitude, Constant.request_spot.getSession_id()};
                new Cancel_parkingTask(getActivity(),Spot_requested_fragment.this, Spot_requested_fragment.cancel_parking_task).execute(params);
            }
        });
        dialog.show();
    }

}
