package io.talradex.customer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import io.talradex.customer.R;
import io.talradex.customer.StandIn;
import io.talradex.customer.fragments.Meter_started_fragment;
import io.talradex.customer.fragments.Spot_requested_fragment;
import io.talradex.customer.models.Car_Model;
import io.talradex.customer.utils.Constant;

/**
 * A parking session from the map: book a spot, scan in, meter, scan out, bill, rating.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingSessionTest {

    @Test
    public void wholeSessionFromBookingToRating() throws Exception {
        final MainActivity main = signedInMap("5550177001");
        Marker spot = null;
        for (Marker m : MainActivity.mMap.markers) {
            if ("Brigade Road Parking".equals(m.getTitle())) spot = m;
        }
        spot.showInfoWindow();
        ViewGroup mapView = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sheet(main) instanceof Spot_requested_fragment;
            }
        });
        assertEquals(2, Constant.state);

        scan(main, R.id.fab2, "TLX-IN-1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sheet(main) instanceof Meter_started_fragment && Constant.state == 3;
            }
        });
        assertEquals("meter_started", booking().getString("state"));

        scan(main, R.id.fab3, "TLX-OUT-1");
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(main).getNextStartedActivity();
                return next[0] != null;
            }
        });
        Billing_card bill = Robolectric.buildActivity(Billing_card.class, next[0]).setup().get();
        assertEquals("₹ 40.0", ((TextView) bill.findViewById(R.id.textView99)).getText().toString());

        bill.findViewById(R.id.button3).performClick();
        android.app.Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rate.findViewById(R.id.input_comment)).setText("it's fine");
        rate.findViewById(R.id.bConfirmRating).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Constant.state == 1;
            }
        });
        assertEquals("done", booking().getString("state"));
        JSONArray ratings = StandIn.state("ratings");
        assertEquals("it's fine", ratings.getJSONObject(ratings.length() - 1).getString("comment"));
    }

    /** A new user signed in as Validate_User leaves it, with one car and cash, on the map. */
    static MainActivity signedInMap(String phone) throws Exception {
        StandIn.start();
        Constant.USERNAME = "admin";
        Constant.PASSWORD = "admin";
        Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
        call("res.users", "create_user", "{\"name\":\"Asha\",\"email\":\"a@b.in\",\"phone\":\"" + phone + "\"}");
        JSONObject user = call("res.users", "validate_user", "{'login' : '" + phone + "', 'otp' : '" + StandIn.otpFor(phone) + "'}");
        Constant.USERNAME = phone;
        Constant.PASSWORD = user.getString("password");
        Constant.user_model.setName("Asha");
        Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
        JSONObject car = call("vehicle", "create_vehicle", "{'car_model' : 'Swift', 'car_brand' : 'Maruti', 'car_color' : 'red', 'car_no' : 'KA01" + phone.substring(6) + "'}");
        Car_Model model = new Car_Model("Maruti", "red", "Swift", "KA01" + phone.substring(6));
        model.setCar_id(car.getInt("car_id"));
        Constant.arr_car.clear();
        Constant.arr_car.add(model);
        Constant.car_model = model;
        Constant.car_id = model.getCar_id();
        Constant.paymode = 1;
        Constant.state = 1;
        Constant.app_type = 111;

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9720);
        here.setLongitude(77.6065);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.mMap != null && !MainActivity.mMap.markers.isEmpty();
            }
        });
        return main;
    }

    /** Taps the card's scan button and hands the code to the scanner it opens; its result goes back to the card. */
    static void scan(MainActivity main, int button, String code) {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(Zingx_scanner.class, intent).setup().get();
        ((Zingx_scanner) scanner).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    static Fragment sheet(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.design_bottom_sheet);
    }

    static JSONObject booking() throws Exception {
        JSONArray rows = StandIn.state("bookings");
        return rows.getJSONObject(rows.length() - 1);
    }

    static JSONObject call(String model, String method, String arg) throws Exception {
        return Constant.getOdoo().call_kw(model, method, new JSONArray().put(arg)).getJSONObject("result");
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
