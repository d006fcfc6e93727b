package io.talradex.customer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import io.talradex.customer.R;
import io.talradex.customer.StandIn;
import io.talradex.customer.fragments.Meter_started_fragment;
import io.talradex.customer.fragments.Spot_requested_fragment;
import io.talradex.customer.models.Car_Model;
import io.talradex.customer.receivers.Polling_service;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.OdooClient;
import io.talradex.customer.utils.Utils;

/**
 * A parking session from the map: book a spot, scan in, meter, scan out, bill, rating.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingSessionTest {

    @Test
    public void wholeSessionFromBookingToRating() throws Exception {
        final MainActivity main = signedInMap("5550177001");
        // The window books only past a valet request's checks: a past due opens its dialog, no car asks for one.
        Constant.user_model.setDue(50);
        window(main, "Brigade Road Parking").performClick();
        TextView due = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(due.getText().toString().startsWith("Please login and Add ₹ 50"));
        Constant.user_model.setDue(0);
        Constant.car_id = -1;
        window(main, "Brigade Road Parking").performClick();
        assertEquals("Please add car", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Constant.state);
        Constant.car_id = Constant.car_model.getCar_id();
        book(main, "Brigade Road Parking");
        // a first booking, with no models of an earlier session: NAVIGATE and SUPPORT still work
        Constant.session_active_model = null;
        Constant.booking_model = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.textView109_2).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.textView111_2).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(main).getNextStartedActivity().getAction());

        asksForTheCameraAgain(main, R.id.fab2);
        scan(main, R.id.fab2, "TLX-IN-1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sheet(main) instanceof Meter_started_fragment && Constant.state == 3;
            }
        });
        assertEquals("meter_started", booking().getString("state"));

        asksForTheCameraAgain(main, R.id.fab3);
        scan(main, R.id.fab3, "TLX-OUT-1");
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(main).getNextStartedActivity();
                return next[0] != null;
            }
        });
        Billing_card bill = Robolectric.buildActivity(Billing_card.class, next[0]).setup().get();
        assertEquals("₹ " + booking().getDouble("ttl_amt"), ((TextView) bill.findViewById(R.id.textView99)).getText().toString());
        assertEquals("null", Utils.get_saved_data("session_active_model"));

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

    /** A meter started and ended at the gate, outside the app, reaches the cards through Polling_service. */
    @Test
    public void gateStartAndStopReachTheCardsThroughPolling() throws Exception {
        final MainActivity main = signedInMap("5550177002");
        book(main, "MG Road Metro Lot");
        ServiceController<Polling_service> poll = startPolling();
        String session = "{'session_id' : '" + Constant.request_spot.getSession_id() + "'}";
        call("need.to.park", "start_billing", session);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sheet(main) instanceof Meter_started_fragment && Constant.state == 3;
            }
        });
        call("need.to.park", "stop_billing", session);
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(main).getNextStartedActivity();
                return next[0] != null;
            }
        });
        poll.destroy();
        Billing_card bill = Robolectric.buildActivity(Billing_card.class, next[0]).setup().get();
        assertEquals("₹ 30.0", ((TextView) bill.findViewById(R.id.textView99)).getText().toString());
    }

    /** The user's own booking leaves a one-slot spot free; the spot closing within the hour ends the booking, and another can be booked. */
    @Test
    public void ownBookingLeavesTheSpotFreeAndASpotClosingWithinTheHourEndsIt() throws Exception {
        OdooClient owner = new OdooClient();
        owner.authenticate("5550177004", StandIn.newUser("5550177004", "Owner", "o@b.in").getString("password"), "park");
        String lane = "{'address1':'One Slot Lane','geo_x':12.9722,'geo_y':77.6063,'price':30";
        int spot = owner.call_kw("parking.spot", "create_spot", new JSONArray().put(lane + ",'available_from':'00:00','available_till':'00:00'}")).getInt("result");
        final MainActivity main = signedInMap("5550177005");
        book(main, "One Slot Lane");
        final ServiceController<Polling_service> poll = startPolling();
        final Field last = Polling_service.class.getDeclaredField("last_spot");
        last.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return last.get(poll.get()) != null; // the first poll, which broadcasts nothing
            }
        });
        owner.call_kw("parking.spot", "change_price", new JSONArray().put("{'spot_id':" + spot + ",'price':35}"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "35".equals(Constant.current_spot.spot_price);
            }
        });
        shadowOf(Looper.getMainLooper()).idle(); // the "spot_state" broadcast
        assertEquals("Available", ((TextView) main.findViewById(R.id.textView106_2)).getText().toString());
        assertEquals("park_here", booking().getString("state"));

        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        LocalDateTime now = LocalDateTime.parse(booking().getString("book_time").replace(' ', 'T')); // the stand-in's clock
        owner.call_kw("parking.spot", "create_spot", new JSONArray().put(lane + ",'id':" + spot + ",'available_from':'"
                + now.minusHours(2).format(hm) + "','available_till':'" + now.plusMinutes(30).format(hm) + "'}"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
                return message != null && message.getText().toString().startsWith("Spot is currently unavailable at this hour");
            }
        });
        assertEquals("cancelled", booking().getString("state"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        poll.destroy();
        assertEquals(1, Constant.state);
        book(main, "Brigade Road Parking");
    }

    /** A public spot can't be scanned: it is rated instead, which ends the booking; a failed cancel keeps it. */
    @Test
    public void publicSpotIsRatedAndAFailedCancelKeepsTheBooking() throws Exception {
        final MainActivity main = signedInMap("5550177003");
        book(main, "Cubbon Park Street");
        main.findViewById(R.id.fab2).performClick();
        android.app.Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3);
        rate.findViewById(R.id.ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Constant.state == 1;
            }
        });
        assertEquals("done", booking().getString("state"));

        book(main, "Cubbon Park Street");
        Constant.getOdoo().call_kw("need.to.park", "cancel_session", new JSONArray().put("{\"geo_x\":\"12.97\",\"geo_y\":\"77.60\",\"session_id\":\"" + Constant.request_spot.getSession_id() + "\"}"));
        main.findViewById(R.id.fab2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                return !(d instanceof android.app.ProgressDialog) && d instanceof android.app.AlertDialog;
            }
        });
        assertEquals("Error in cancelling parking", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(2, Constant.state);
        assertTrue(sheet(main) instanceof Spot_requested_fragment);
    }

    /** Books the spot through its marker's info window, as a user does. */
    static void book(final MainActivity main, final String name) throws Exception {
        window(main, name).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sheet(main) instanceof Spot_requested_fragment;
            }
        });
        assertEquals(2, Constant.state);
    }

    /** Taps the spot's marker and returns its info window, once the spots reloaded by the camera's move to it show it. */
    static View window(final MainActivity main, final String name) throws Exception {
        final Marker[] spot = new Marker[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Marker m : MainActivity.mMap == null ? new java.util.ArrayList<Marker>() : MainActivity.mMap.markers) {
                    if (name.equals(m.getTitle())) spot[0] = m;
                }
                return spot[0] != null;
            }
        });
        Point at = MainActivity.mMap.getProjection().toScreenLocation(spot[0].getPosition());
        ViewGroup mapView = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Marker m : MainActivity.mMap.markers) {
                    if (m != spot[0] && name.equals(m.getTitle()) && m.isInfoWindowShown()) return true;
                }
                return false;
            }
        });
        return mapView.getChildAt(mapView.getChildCount() - 1);
    }

    /** A new user signed in as Validate_User leaves it, with one car and cash, on the map. */
    static MainActivity signedInMap(String phone) throws Exception {
        JSONObject user = StandIn.newUser(phone, "Asha", "a@b.in");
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
        MainActivity.mMap = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the card's scan button, hands another spot's code and then this one to the scanner; its result goes back to the card. */
    static void scan(MainActivity main, int button, String code) {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(Zxing_scanner.class, intent).setup().get();
        ((Zxing_scanner) scanner).handleResult(new Result("TLX-IN-2", null, null, BarcodeFormat.QR_CODE));
        assertFalse(scanner.isFinishing()); // another spot's code is refused
        ((Zxing_scanner) scanner).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** With the camera refused once before, the scan button asks for it again; it is then granted. */
    static void asksForTheCameraAgain(MainActivity main, int button) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Object before = shadowOf(main).getLastRequestedPermission();
        main.findViewById(button).performClick();
        assertNotSame(before, shadowOf(main).getLastRequestedPermission());
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Starts Polling_service as the booking did. */
    static ServiceController<Polling_service> startPolling() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return started[0] != null;
            }
        });
        return Robolectric.buildService(Polling_service.class, started[0]).create().startCommand(0, 1);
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
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
