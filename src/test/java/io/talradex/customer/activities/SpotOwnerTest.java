package io.talradex.customer.activities;

import static io.talradex.customer.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import io.talradex.customer.R;
import io.talradex.customer.StandIn;
import io.talradex.customer.adapters.CustomListViewAdapter;
import io.talradex.customer.asynctasks.Get_spots;
import io.talradex.customer.models.Address_Model;
import io.talradex.customer.models.ListViewItem;
import io.talradex.customer.models.User_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

/**
 * The spot owner: a new user chooses the role, lists a spot with photos and a pin on the map, then
 * gives it a schedule and a new price, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotOwnerTest {

    @Test
    public void newOwnerListsASpotThenSchedulesAndPricesIt() throws Exception {
        String phone = signIn("9000011001");
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent toRole = next(splash);
        assertEquals(Role_selection.class.getName(), toRole.getComponent().getClassName());
        Role_selection role = Robolectric.buildActivity(Role_selection.class, toRole).setup().get();
        ((CheckBox) role.findViewById(R.id.checkBox2)).setChecked(true);
        role.findViewById(R.id.btn_select_role).performClick();
        assertEquals("supplier", Utils.get_saved_data("user_role"));

        SupplySettings form = Robolectric.buildActivity(SupplySettings.class, next(role)).setup().get();
        int[] ids = {R.id.parking_spot, R.id.addr1, R.id.addr2, R.id.city, R.id.pincode, R.id.notes, R.id.et_price,
                R.id.watchman, R.id.et_start_time, R.id.et_out_time};
        String[] values = {"OWN-" + phone, "12 MG Road", "Near Metro", "Bangalore", "560001", "Covered", "40",
                "9000011999", "08:00", "18:30"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        form.findViewById(R.id.button4).performClick();

        Upload_Images upload = Robolectric.buildActivity(Upload_Images.class, next(form)).setup().get();
        upload.findViewById(R.id.button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        ClipData photos = ClipData.newRawUri("", photo(upload, "a.png"));
        photos.addItem(new ClipData.Item(photo(upload, "b.png")));
        Intent picked = new Intent();
        picked.setClipData(photos);
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        GridView grid = (GridView) upload.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        Image_preview_uri preview = Robolectric.buildActivity(Image_preview_uri.class, next(upload)).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        shadowOf(upload).clickMenuItem(R.id.action_ok);
        assertTrue(upload.isFinishing());

        form.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        MapLocationSelector place = Robolectric.buildActivity(MapLocationSelector.class, next(form)).setup().get();
        waitFor(() -> place.map != null);
        assertEquals(12.9756, place.map.getCameraPosition().target.latitude, 1e-9); // the geocoded MG Road
        place.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(12.9761, 77.6062))); // the owner pans under the pin
        place.findViewById(R.id.btn_confirm).performClick();
        waitFor(place::isFinishing);
        assertEquals(SplashScreen.class.getName(), next(place).getComponent().getClassName());
        JSONObject spot = row("spots", "parking_no", "OWN-" + phone);
        assertEquals(12.9761, spot.getDouble("geo_x"), 1e-9);
        assertEquals(77.6062, spot.getDouble("geo_y"), 1e-9);
        assertEquals("18.30", spot.getString("available_till"));
        assertEquals(2, count("images", "spot_id", spot.getInt("id")));

        Spot_list list = ownerList();
        View item = list.lv.getAdapter().getView(0, null, list.lv);
        item.findViewById(R.id.bSchedule).performClick();

        Edit_Spot edit = Robolectric.buildActivity(Edit_Spot.class, next(list)).setup().get();
        edit.findViewById(R.id.btn_save).performClick(); // no schedule yet
        waitFor(() -> Edit_Spot.type == -1); // saved, then reloaded
        edit.findViewById(R.id.btn_create).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView schedules = (ListView) edit.findViewById(R.id.listView2);
        schedules.getAdapter().getView(0, null, schedules).findViewById(R.id.bMonday).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> Constant.arr_addr.get(0).getSchedule_ids().get(0).getId() != null); // saved, then reloaded
        JSONObject schedule = row("schedules", "spot_id", spot.getInt("id"));
        assertEquals("9.05", schedule.getString("start_time"));
        assertEquals("10.05", schedule.getString("end_time"));
        assertEquals("1000000", schedule.getString("days"));

        item.findViewById(R.id.layout_price).performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.editText2)).setText("75");
        price.findViewById(R.id.btn_change).performClick();
        waitFor(() -> "75".equals(Constant.arr_addr.get(0).getPrice()));
        assertEquals(75.0, row("spots", "parking_no", "OWN-" + phone).getDouble("price"), 1e-9);
    }

    @Test
    public void listedSpotIsSwitchedShowsItsStatsAndReviewsIsEditedAndDeleted() throws Exception {
        String owner = "9000011002";
        Constant.PASSWORD = signUp(owner);
        Constant.USERNAME = owner;
        Constant.getOdoo().authenticate(owner, Constant.PASSWORD, Constant.DBNAME);
        int spotId = call("parking.spot", "create_spot", "{\"address1\":\"5 Brigade Road\",\"address2\":\"Near Church\",\"city\":\"Bangalore\","
                + "\"pin\":\"560001\",\"notes\":\"Gate 1\",\"type_of_parking\":\"Residential\",\"spot_size\":\"1\",\"parking_no\":\"OWN-" + owner
                + "\",\"geo_x\":12.9716,\"geo_y\":77.607,\"available_from\":\"00:00\",\"available_till\":\"00.00\",\"price\":\"30\"}")
                .getInt("result");
        // A driver parks there, pays and leaves a review.
        String driver = "9000011003";
        Constant.getOdoo().authenticate(driver, signUp(driver), Constant.DBNAME);
        String car = call("vehicle", "create_vehicle", "{'car_no' : 'KA01OW1003'}").getJSONObject("result").getString("car_id");
        String session = call("need.to.park", "book_spot", "{\"spot_id\":\"" + spotId + "\",\"car_id\":\"" + car
                + "\",\"paymode\":\"Cash\"}").getJSONObject("result").getString("session_id");
        call("need.to.park", "start_billing", "{'session_id' : '" + session + "'}");
        call("need.to.park", "stop_billing", "{'session_id' : '" + session + "'}");
        call("parking.spot.rating", "add_rating", "{'type' : 'talradex', 'id' : '" + session + "', 'rating' : '4.0', 'comment' : 'Safe spot'}");

        Spot_list list = ownerList();
        View item = list.lv.getAdapter().getView(0, null, list.lv);
        item.findViewById(R.id.switch2).performClick(); // off
        waitFor(() -> "unavailable".equals(Constant.arr_addr.get(0).getStatus()));
        item.findViewById(R.id.switch2).performClick(); // on, until the time picked
        TimePickerDialog till = (TimePickerDialog) ShadowDialog.getLatestDialog();
        till.updateTime(21, 30);
        till.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "avl".equals(Constant.arr_addr.get(0).getStatus()));
        assertEquals("21.30", row("spots", "id", spotId).getString("available_till"));

        item.findViewById(R.id.layout_earning).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listView6) != null);
        Dialog stats = ShadowDialog.getLatestDialog();
        assertEquals("30.00", ((TextView) stats.findViewById(R.id.textView80)).getText().toString());
        assertEquals(1, ((ListView) stats.findViewById(R.id.listView6)).getAdapter().getCount());

        Constant.arr_addr.get(0).rating_list.add(0, new Address_Model.Rating_list("false", "3.0", "Ravi", "2026-01-05")); // no comment
        item.findViewById(R.id.layout_review).performClick();
        ListView reviews = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView5);
        View bare = reviews.getAdapter().getView(0, null, reviews);
        TextView comment = (TextView) reviews.getAdapter().getView(1, bare, reviews).findViewById(R.id.textView66);
        assertEquals("Safe spot", comment.getText());
        assertEquals(View.VISIBLE, comment.getVisibility());

        item.findViewById(R.id.imageView3).performClick(); // edit the spot's details
        SupplySettings form = Robolectric.buildActivity(SupplySettings.class, next(list)).setup().get();
        assertEquals("OWN-" + owner, ((EditText) form.findViewById(R.id.parking_spot)).getText().toString());
        ((EditText) form.findViewById(R.id.notes)).setText("Gate 2");
        form.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        MapLocationSelector place = Robolectric.buildActivity(MapLocationSelector.class, next(form)).setup().get();
        waitFor(() -> place.map != null);
        place.findViewById(R.id.btn_confirm).performClick();
        waitFor(place::isFinishing);
        assertEquals("Gate 2", row("spots", "id", spotId).getString("notes"));

        Constant.arr_addr.get(0).setStatus(null); // a spot without status or month values
        Constant.arr_addr.get(0).setMonth_vals(null);
        View plain = list.lv.getAdapter().getView(0, null, list.lv);
        assertEquals(list.getString(R.string.unavailable), ((TextView) plain.findViewById(R.id.textView55)).getText().toString());
        plain.findViewById(R.id.layout_earning).performClick();

        item.findViewById(R.id.btnstats).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(Constant.arr_addr::isEmpty);
        assertEquals("deleted", row("spots", "id", spotId).getString("status"));
    }

    @Test
    public void scheduleIsRemovedOnlyWhenTheServerDeletesIt() throws Exception {
        String owner = "9000011004";
        Constant.PASSWORD = signUp(owner);
        Constant.USERNAME = owner;
        Constant.getOdoo().authenticate(owner, Constant.PASSWORD, Constant.DBNAME);
        String spotId = call("parking.spot", "create_spot", "{\"address1\":\"1 Koramangala\",\"geo_x\":12.93,\"geo_y\":77.62}")
                .getString("result");
        call("parking.schedule", "create_schedule", "{'parking_id' : '" + spotId + "', 'schedule' : [{'from' : '8.00', 'till' : '9.00',"
                + " 'days' : [True], 'schedule_id' : '-1'}, {'from' : '10.00', 'till' : '11.00', 'days' : [True], 'schedule_id' : '-1'}]}");
        Spot_list list = ownerList();
        list.lv.getAdapter().getView(0, null, list.lv).findViewById(R.id.bSchedule).performClick();
        Edit_Spot edit = Robolectric.buildActivity(Edit_Spot.class, next(list)).setup().get();
        ListView rows = (ListView) edit.findViewById(R.id.listView2);
        View row = rows.getAdapter().getView(0, null, rows);
        ((SeekBar) row.findViewById(R.id.sbTime)).setProgress(2); // the first schedule ends two hours later
        rows.getAdapter().getView(1, row, rows); // the row recycled for the second schedule
        assertEquals("11:00", Constant.arr_addr.get(0).getSchedule_ids().get(0).getEnd_time());

        edit.onContextItemSelected(deleteRow(edit));
        waitFor(() -> Constant.arr_addr.get(0).getSchedule_ids().size() == 1);
        assertEquals(1, count("schedules", "spot_id", spotId));

        // Already deleted elsewhere: the server refuses, and the row stays.
        call("parking.schedule", "delete_schedule", "{'spot_id' : '" + spotId + "', 'schedule_id' : '"
                + Constant.arr_addr.get(0).getSchedule_ids().get(0).getId() + "'}");
        edit.onContextItemSelected(deleteRow(edit));
        waitFor(() -> Edit_Spot.type == -1); // the reply is handled
        assertEquals(1, Constant.arr_addr.get(0).getSchedule_ids().size());

        Edit_Spot.type = Edit_Spot.refresh;
        edit.onTaskCompleted("{\"result\":false}"); // a reload reply that does not parse
        assertEquals(1, Constant.arr_addr.size());
    }

    @Test
    public void eachRowsPickedTimeGoesToItsOwnButton() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(a);
        CustomListViewAdapter adapter = new CustomListViewAdapter(a, Arrays.asList(new ListViewItem("A", "1 MG Road"), new ListViewItem("B", "2 MG Road")));
        View first = adapter.getView(0, null, parent);
        adapter.getView(1, null, parent);
        first.findViewById(R.id.bSchedule).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("7:15", ((TextView) first.findViewById(R.id.bSchedule)).getText().toString());
    }

    /** The context menu's "Delete" on the first schedule row, as Edit_Spot.onCreateContextMenu adds it. */
    private static MenuItem deleteRow(Edit_Spot edit) {
        ListView rows = (ListView) edit.findViewById(R.id.listView2);
        final View row = rows.getAdapter().getView(0, null, rows);
        return new RoboMenuItem(R.id.listView2) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        }.setTitle(edit.getString(R.string.delete));
    }

    /** The owner's list: Spot_list's own loading, with the list view that its layout lacks. */
    private static Spot_list ownerList() throws Exception {
        Spot_list list = Robolectric.buildActivity(Spot_list.class).setup().get();
        list.lv = new ListView(list);
        new Get_spots(list, list, Spot_list.refresh).execute();
        waitFor(() -> list.lv.getAdapter() != null);
        return list;
    }

    /** A user signed up through the stand-in, saved as Validate_User saves one; returns the phone. */
    static String signIn(String phone) throws Exception {
        User_Model user = new User_Model();
        user.setUname(phone);
        user.setPwd(signUp(phone));
        user.setPhone(phone);
        Utils.save_data("k_user_data", Constant.getGson().toJson(user));
        Utils.save_data("signup_process", "completed");
        return phone;
    }

    /** Signs a new user up on the stand-in; returns the password it hands out. */
    private static String signUp(String phone) throws Exception {
        return StandIn.newUser(phone, "Owner", "owner@example.in").getString("password");
    }

    private static JSONObject call(String model, String method, String arg) throws Exception {
        return Constant.getOdoo().call_kw(model, method, new JSONArray().put(arg));
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static Uri photo(Activity a, String name) throws Exception {
        File file = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static JSONObject row(String table, String key, Object value) throws Exception {
        JSONArray rows = StandIn.state(table);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + table + " row with " + key + "=" + value);
    }

    private static int count(String table, String key, Object value) throws Exception {
        JSONArray rows = StandIn.state(table);
        int n = 0;
        for (int i = 0; i < rows.length(); i++) {
            n += String.valueOf(value).equals(rows.getJSONObject(i).optString(key)) ? 1 : 0;
        }
        return n;
    }

}
