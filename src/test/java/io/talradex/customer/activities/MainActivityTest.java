package io.talradex.customer.activities;

import static io.talradex.customer.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.TreeSet;

import io.talradex.customer.R;
import io.talradex.customer.StandIn;
import io.talradex.customer.fragments.Request_valet_from;
import io.talradex.customer.fragments.Spot_requested_fragment;
import io.talradex.customer.models.Car_Model;
import io.talradex.customer.receivers.Polling_service;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.OdooClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A place away from the stand-in's seed spots, so only the test's own spots are near. */
    static final double LAT = 13.0600, LNG = 77.4800;

    @Test
    public void showsNearbySpotsBooksOneAndSearchesAnAddress() throws Exception {
        signIn("5550160001");
        spot("Test Lane A", LAT + 0.002, LNG);
        spot("Test Lane B", LAT - 0.002, LNG + 0.001);
        MainActivity main = openMapAt(LAT, LNG);
        waitFor(() -> MainActivity.mMap != null && MainActivity.mMap.markers.size() == 2);
        Marker a = MainActivity.mMap.markers.get(0), b = MainActivity.mMap.markers.get(1);
        assertEquals("[Test Lane A, Test Lane B]", new TreeSet<>(Arrays.asList(a.getTitle(), b.getTitle())).toString());

        book(main, a);
        waitFor(() -> sheet(main) instanceof Spot_requested_fragment);
        assertEquals(2, Constant.state);
        JSONArray bookings = StandIn.state("bookings");
        assertEquals("park_here", bookings.getJSONObject(bookings.length() - 1).getString("state"));
        waitFor(() -> shadowOf(main).peekNextStartedService() != null);
        assertEquals(Polling_service.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        MainActivity.searchbar.setText("St John's, Koramangala");
        MainActivity.searchbar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> Math.abs(MainActivity.mMap.getCameraPosition().target.latitude - 12.9352) < 1e-6);
        MainActivity.x.performClick();
        assertEquals("", MainActivity.searchbar.getText().toString());
    }

    @Test
    public void aRefusedBookingShowsTheServersReason() throws Exception {
        signIn("5550160002");
        int full = spot("Test Lane C", LAT + 0.1, LNG); // one slot, taken below
        book_on_server(full);
        signIn("5550160003");
        MainActivity main = openMapAt(LAT + 0.1, LNG);
        waitFor(() -> MainActivity.mMap != null && MainActivity.mMap.markers.size() == 1);
        book(main, MainActivity.mMap.markers.get(0));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Spot is full".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(1, Constant.state);
        assertNull(sheet(main));
    }

    @Test
    public void aRunningBookingOnTheServerIsRestoredIntoTheSheet() throws Exception {
        signIn("5550160004");
        book_on_server(spot("Test Lane D", LAT + 0.2, LNG));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> sheet(main) instanceof Spot_requested_fragment);
        assertEquals(2, Constant.state);
        assertEquals("Test Lane D", Constant.current_spot.name);
        assertEquals(LAT + 0.2, MainActivity.session_marker.getPosition().latitude, 1e-9); // the marker the card moves and removes
        waitFor(() -> shadowOf(main).peekNextStartedService() != null);
        assertEquals(Polling_service.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(Constant.is_session_active);

        // the booking ended meanwhile: the next start finds no session
        Constant.getOdoo().call_kw("need.to.park", "cancel_session", args("{'geo_x':'12.97','geo_y':'77.60','session_id':'" + Constant.request_spot.getSession_id() + "'}"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> Constant.state == 1 && sheet(again) == null);
        assertFalse(Constant.is_session_active);
    }

    @Test
    public void theValetToggleDrawsTheZonesAndPicksTheOneUnderThePin() throws Exception {
        signIn("5550160005");
        MainActivity main = openMapAt(12.9784, 77.6408); // inside the stand-in's Indiranagar zone
        waitFor(() -> MainActivity.mMap != null && MainActivity.mMap.getCameraPosition().zoom == 15);
        main.findViewById(R.id.btn_valet).performClick();
        waitFor(() -> MainActivity.polygon.size() == 2 && Constant.current_valet_zone != null);
        assertEquals("Indiranagar", Constant.current_valet_zone.zone_name);
        assertEquals(5, Constant.state);
        assertTrue(sheet(main) instanceof Request_valet_from);
        assertEquals("Indiranagar", ((TextView) sheet(main).getView().findViewById(R.id.textView102)).getText().toString());
    }

    @Test
    public void theDrawersMyCarsOpensTheCarListWithItsOrigin() {
        Constant.state = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView nav = (ListView) main.findViewById(R.id.nav_list);
        nav.performItemClick(nav.getAdapter().getView(1, null, nav), 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CarList.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("from")); // CarList reads it unguarded
    }

    static MainActivity openMapAt(double lat, double lng) {
        MainActivity.mMap = null; // a map of an earlier test
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the marker's info window, as the user books a spot. */
    static void book(MainActivity main, Marker marker) {
        marker.showInfoWindow();
        ViewGroup map = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        map.getChildAt(map.getChildCount() - 1).performClick();
    }

    static Fragment sheet(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.design_bottom_sheet);
    }

    /** A user signed up and confirmed on the stand-in, with one car, in Constant as Validate_User leaves it. */
    static void signIn(String phone) throws Exception {
        JSONObject user = StandIn.newUser(phone, "Map User", "m@example.com");
        OdooClient odoo = Constant.getOdoo();
        Constant.USERNAME = phone;
        Constant.PASSWORD = user.getString("password");
        Constant.user_model.setName("Map User");
        Constant.user_model.setUname(phone);
        Constant.user_model.setPhone(phone);
        odoo.authenticate(Constant.USERNAME, Constant.PASSWORD, "park");
        JSONObject car = odoo.call_kw("vehicle", "create_vehicle",
                args("{'car_model':'City','car_brand':'Honda','car_color':'Red','car_no':'KA01" + phone.substring(6) + "'}"));
        Constant.car_id = car.getJSONObject("result").getInt("car_id");
        Car_Model model = new Car_Model("Honda", "Red", "City", "KA01" + phone.substring(6));
        model.setCar_id(Constant.car_id);
        Constant.arr_car.add(model);
        Constant.paymode = 1;
        Constant.state = 1;
        Constant.app_type = 111;
    }

    /** A spot stored on the stand-in (one slot, open round the clock); returns its id. */
    static int spot(String name, double lat, double lng) throws Exception {
        return Constant.getOdoo().call_kw("parking.spot", "create_spot", args("{'address1':'" + name + "','geo_x':" + lat
                + ",'geo_y':" + lng + ",'available_from':'00:00','available_till':'00:00','price':30}")).getInt("result");
    }

    static void book_on_server(int spot) throws Exception {
        Constant.getOdoo().call_kw("need.to.park", "book_spot", args("{'spot_id':'" + spot + "','car_id':'" + Constant.car_id
                + "','paymode':'Cash','user_x':'','user_y':''}"));
    }

    static JSONArray args(String s) {
        return new JSONArray().put(s);
    }

}
