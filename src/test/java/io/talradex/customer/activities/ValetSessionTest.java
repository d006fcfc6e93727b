package io.talradex.customer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import io.talradex.customer.R;
import io.talradex.customer.StandIn;
import io.talradex.customer.fragments.Driver_detail_fragment;
import io.talradex.customer.fragments.Request_valet_from;
import io.talradex.customer.fragments.Valet_meter_fragment;
import io.talradex.customer.models.Car_Model;
import io.talradex.customer.models.User_Model;
import io.talradex.customer.receivers.Poll_service_valet;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.OdooClient;
import io.talradex.customer.utils.Utils;

/**
 * The valet session from the map: request, the driver's steps played on the stand-in, car back,
 * the summary and the valet rating.
 */
@RunWith(RobolectricTestRunner.class)
public class ValetSessionTest {

    ActivityController<MainActivity> main;
    ServiceController<Poll_service_valet> poll;
    static int users;

    @Before
    public void signedInUserWithACar() throws Exception {
        String phone = "71800800" + (10 + users++); // one user a test
        JSONObject user = StandIn.newUser(phone, "Vani", "vani@example.com");
        OdooClient odoo = Constant.getOdoo();
        Constant.USERNAME = phone;
        Constant.PASSWORD = user.getString("password");
        Constant.user_model = new User_Model();
        Constant.user_model.setUname(phone);
        Constant.user_model.setName("Vani");
        odoo.authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
        JSONObject car = odoo.call_kw("vehicle", "create_vehicle",
                arg("{'car_model' : 'City', 'car_brand' : 'Honda', 'car_color' : 'White', 'car_no' : 'KA01AB1234'}")).getJSONObject("result");
        Car_Model model = new Car_Model("Honda", "White", "City", "KA01AB1234");
        model.setCar_id(car.getInt("car_id"));
        Constant.arr_car = new ArrayList<>();
        Constant.arr_car.add(model);
        Constant.car_id = model.getCar_id();
        Constant.paymode = 1;
        Constant.app_type = 112;
        Constant.state = 5;
        Constant.current_valet_zone = null;
        Constant.signup_process = "completed";
        MainActivity.polygon.clear();
    }

    /** The map opened with the user standing there. */
    void open(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stopPolling() {
        if (poll != null) {
            poll.destroy();
        }
    }

    @Test
    public void wholeSessionFromRequestToRatingBackToValetSearch() throws Exception {
        open(12.9790, 77.6400); // inside the seeded Indiranagar zone
        waitFor(() -> Constant.current_valet_zone != null && "REQUEST VALET".equals(text(R.id.textView122)));
        main.get().findViewById(R.id.fab1).performClick();
        waitFor(() -> Constant.state == 6 && sheet() instanceof Driver_detail_fragment);
        String vid = Constant.driver_model1.getValet_session_id();
        assertEquals("req_driver", valet(vid).getString("state"));
        main.get().findViewById(R.id.tv_navigate).performClick(); // directions to the pickup pin
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("daddr=12.979000,77.640000"));
        BitmapDescriptor board = MainActivity.pin_location_marker.icon; // drawn before any ETA came
        startPolling();
        waitFor(() -> !Utils.get_saved_data("eta").isEmpty() && MainActivity.pin_location_marker.icon != board);

        StandIn.driverStep(vid, "picked", 12.9792, 77.6402);
        waitFor(() -> Constant.state == 7 && sheet() instanceof Valet_meter_fragment);
        StandIn.driverStep(vid, "parked", 12.9810, 77.6430);
        waitFor(() -> Constant.state == 8);
        assertEquals("Your car is parked", text(R.id.textView106_5));
        assertEquals(new LatLng(12.9810, 77.6430), MainActivity.session_marker.getPosition());

        main.get().findViewById(R.id.fab5).performClick(); // SET PIN
        main.get().findViewById(R.id.fab5).performClick(); // REQUEST CAR
        waitFor(() -> Constant.state == 9 && sheet() instanceof Driver_detail_fragment);
        assertEquals("req_car_back", valet(vid).getString("state"));
        StandIn.driverStep(vid, "picked_again", 12.9800, 77.6410);
        waitFor(() -> Constant.state == 10);
        StandIn.driverStep(vid, "returned", 12.9790, 77.6400);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent summary = shadowOf(app).getNextStartedActivity();
        assertEquals(Billing_card.class.getName(), summary.getComponent().getClassName());
        Billing_card bill = Robolectric.buildActivity(Billing_card.class, summary).setup().get();
        assertEquals("Valet Summary", ((TextView) bill.findViewById(R.id.textView124)).getText().toString());
        assertEquals("CASH TO PAY", ((TextView) bill.findViewById(R.id.textView83)).getText().toString());
        assertEquals("₹ 100.0", ((TextView) bill.findViewById(R.id.textView99)).getText().toString());
        bill.findViewById(R.id.button3).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        rating.findViewById(R.id.bConfirmRating).performClick();
        waitFor(() -> Constant.state == 5);
        JSONObject done = valet(vid);
        assertEquals("done", done.getString("state"));
        assertEquals(4.0, done.getDouble("rating1"), 0);
    }

    @Test
    public void cancelledRequestEndsTheSessionAndCancelledCarBackLeavesTheCarParked() throws Exception {
        open(12.9790, 77.6400);
        waitFor(() -> Constant.current_valet_zone != null && "REQUEST VALET".equals(text(R.id.textView122)));
        main.get().findViewById(R.id.fab1).performClick();
        waitFor(() -> sheet() instanceof Driver_detail_fragment);
        String first = Constant.driver_model1.getValet_session_id();
        main.get().findViewById(R.id.tv_cancel).performClick();
        waitFor(() -> Constant.state == 5 && sheet() instanceof Request_valet_from && Request_valet_from.progress_bar != null);
        assertEquals("cancelled", valet(first).getString("state"));
        waitFor(() -> MainActivity.behavior.getState() == BottomSheetBehavior.STATE_EXPANDED);

        main.get().findViewById(R.id.fab1).performClick();
        waitFor(() -> Constant.state == 6 && sheet() instanceof Driver_detail_fragment);
        String vid = Constant.driver_model1.getValet_session_id();
        startPolling();
        StandIn.driverStep(vid, "picked", 12.9792, 77.6402);
        StandIn.driverStep(vid, "parked", 12.9810, 77.6430);
        waitFor(() -> sheet() instanceof Valet_meter_fragment);
        main.get().findViewById(R.id.fab5).performClick();
        main.get().findViewById(R.id.fab5).performClick();
        waitFor(() -> Constant.state == 9 && sheet() instanceof Driver_detail_fragment);
        main.get().findViewById(R.id.tv_cancel).performClick();
        waitFor(() -> Constant.state == 8 && sheet() instanceof Valet_meter_fragment);
        assertEquals("car_parked", valet(vid).getString("state"));
    }

    @Test
    public void sessionRestoredAfterARestartFollowsTheDriverAgain() throws Exception {
        // what sign-up, login and the car list save
        Constant.user_model.setPwd(Constant.PASSWORD);
        Utils.save_data("k_user_data", Constant.getGson().toJson(Constant.user_model));
        Utils.save_data("signup_process", "completed");
        Utils.save_data("new_user", "false");
        Utils.save_data("car", Constant.getGson().toJson(Constant.arr_car));
        Utils.save_data("car_id", "" + Constant.car_id);
        Utils.save_data("paymode_id", "1");
        Utils.save_app_type();
        open(12.9790, 77.6400);
        waitFor(() -> Constant.current_valet_zone != null && "REQUEST VALET".equals(text(R.id.textView122)));
        main.get().findViewById(R.id.fab1).performClick();
        waitFor(() -> Constant.state == 6 && sheet() instanceof Driver_detail_fragment);
        String vid = Constant.driver_model1.getValet_session_id();
        main.pause().stop().destroy();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
            // the first start of the polling service is left behind
        }
        StandIn.driverStep(vid, "picked", 12.9792, 77.6402); // while the app is closed

        Constant.state = 0;
        Constant.driver_model1 = null;
        Constant.current_valet_zone = null;
        Constant.arr_valet_zone = new ArrayList<>();
        Robolectric.buildActivity(SplashScreen.class).setup();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitFor(() -> Constant.state == 7 && sheet() instanceof Valet_meter_fragment && MainActivity.polygon.get(0).isVisible());
        startPolling();
        StandIn.driverStep(vid, "parked", 12.9810, 77.6430);
        waitFor(() -> "Your car is parked".equals(text(R.id.textView106_5)));
        assertEquals(new LatLng(12.9810, 77.6430), MainActivity.session_marker.getPosition());
    }

    @Test
    public void outOfZoneTheButtonMovesToTheNearestZone() throws Exception {
        open(12.9500, 77.6300); // between the zones, nearer Koramangala
        waitFor(() -> MainActivity.polygon.size() == 2 && "GO TO VALET ZONE NEARBY".equals(text(R.id.textView122)));
        main.get().findViewById(R.id.fab1).performClick();
        waitFor(() -> Constant.current_valet_zone != null && "REQUEST VALET".equals(text(R.id.textView122)));
        assertEquals("Koramangala", text(R.id.textView102));
        assertEquals(new LatLng(12.9352, 77.6245), MainActivity.mMap.getCameraPosition().target);
    }

    @Test
    public void pastDueWithALowWalletOrdersWhatItLacksOrTheEditedAmountAndOpensTheWallet() throws Exception {
        // a wallet signed in with nothing on it, and a valet trip billed to it: the trip becomes a due
        OdooClient odoo = Constant.getOdoo();
        String state = odoo.call_kw("paytm.response", "paytm_login", arg("{'phone' : '" + Constant.USERNAME + "', 'email' : ''}"))
                .getJSONObject("result").getString("state");
        String otp = StandIn.smsFor(Constant.USERNAME).split(" ")[0];
        JSONObject wallet = odoo.call_kw("paytm.response", "otp_verify", arg("{'otp' : '" + otp + "', 'state' : '" + state + "'}")).getJSONObject("result");
        String vid = returnedCar("Paytm");
        odoo.call_kw("valet.session", "rate_valets", arg("{'valet_session_id' : '" + vid + "', 'rating' : '5', 'rate_whom' : 'both'}"));
        Utils.save_data("access_token", wallet.getString("access_token"));
        Utils.save_data("cust_id", wallet.getString("resourceOwnerId"));
        Utils.save_data("paytm_balance", "0");

        open(12.9790, 77.6400);
        waitFor(() -> Constant.user_model.getDue() == 100 && "REQUEST VALET".equals(text(R.id.textView122)));
        Application app = RuntimeEnvironment.getApplication();
        main.get().findViewById(R.id.fab1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Add Money
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Check_Balance.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        JSONArray added = StandIn.state("txns");
        assertEquals(300.0, added.getJSONObject(added.length() - 1).getDouble("amount"), 0); // the due, and the 200 the wallet lacks

        main.get().findViewById(R.id.fab1).performClick();
        AlertDialog low = (AlertDialog) ShadowDialog.getLatestDialog();
        low.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Change
        shadowOf(Looper.getMainLooper()).idle();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.editText3)).setText("500");
        change.findViewById(R.id.button2).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Check_Balance.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        JSONArray txns = StandIn.state("txns");
        JSONObject order = txns.getJSONObject(txns.length() - 1);
        assertEquals("pending", order.getString("status"));
        assertEquals(500.0, order.getDouble("amount"), 0);

        Utils.save_data("paytm_balance", "300"); // the 300 paid in: the due may be paid now
        main.get().findViewById(R.id.fab1).performClick();
        assertEquals("Pay Due", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void carReturnedWhileTheAppWasClosedIsBilledAndALowRatingNamesTheLeg() throws Exception {
        String vid = returnedCar("Cash");
        open(12.9790, 77.6400);
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Billing_card bill = Robolectric.buildActivity(Billing_card.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Valet Summary", ((TextView) bill.findViewById(R.id.textView124)).getText().toString());
        assertEquals("₹ 100.0", ((TextView) bill.findViewById(R.id.textView99)).getText().toString());
        bill.findViewById(R.id.button3).performClick();
        RatingBar stars = (RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar);
        stars.setRating(1);
        Dialog first = ShadowDialog.getLatestDialog();
        stars.setRating(2);
        assertFalse(first.isShowing()); // the follow-up of the first low rating gives way to the second's
        Dialog low = ShadowDialog.getLatestDialog();
        ((RadioButton) low.findViewById(R.id.radioButton12)).setChecked(true); // the pickup
        low.findViewById(R.id.button14).performClick();
        waitFor(() -> Constant.state == 5);
        JSONObject done = valet(vid);
        assertEquals("done", done.getString("state"));
        assertEquals(2.0, done.getDouble("rating1"), 0);
        assertTrue(done.isNull("rating2"));
    }

    /** A valet session played to its end on the stand-in, outside the app: its id. */
    static String returnedCar(String paymode) throws Exception {
        OdooClient odoo = Constant.getOdoo();
        String vid = odoo.call_kw("valet.session", "req_valet", arg("{'pin_x' : '12.979', 'pin_y' : '77.64', 'valet_zone' : '1', 'car_id' : '"
                + Constant.car_id + "', 'paymode' : '" + paymode + "'}")).getJSONObject("result").getString("valet_session_id");
        StandIn.driverStep(vid, "picked", 12.979, 77.64);
        StandIn.driverStep(vid, "parked", 12.98, 77.643);
        odoo.call_kw("valet.session", "request_carback", arg("{'valet_session_id' : '" + vid + "'}"));
        StandIn.driverStep(vid, "picked_again", 12.98, 77.643);
        StandIn.driverStep(vid, "returned", 12.979, 77.64);
        return vid;
    }

    String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    void startPolling() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(Poll_service_valet.class.getName())) {
                poll = Robolectric.buildService(Poll_service_valet.class, i).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("Poll_service_valet was not started");
    }

    Fragment sheet() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.design_bottom_sheet);
    }

    static JSONObject valet(String id) throws Exception {
        JSONArray rows = StandIn.state("valets");
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).get("id")).equals(id)) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no valet session " + id);
    }

    /** Runs the main looper (the clock moves on, so the polling service's timer fires) until c holds. */
    static void waitFor(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    static JSONArray arg(String s) {
        return new JSONArray().put(s);
    }
}
