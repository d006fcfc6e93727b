package io.talradex.customer.activities;

import static io.talradex.customer.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;

import io.talradex.customer.R;
import io.talradex.customer.StandIn;
import io.talradex.customer.fragments.Favourite;
import io.talradex.customer.fragments.Tickets;
import io.talradex.customer.models.User_Model;
import io.talradex.customer.utils.OdooClient;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

/**
 * The account screens of the map's drawer, against the server stand-in, for a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void aCarIsAddedListedChosenAndDeleted() throws Exception {
        int uid = signIn("7310000001");
        ActivityController<CarList> list = Robolectric.buildActivity(CarList.class,
                new Intent().putExtra("from", "main")).setup();
        list.get().findViewById(R.id.bAddParking).performClick();
        Car_form form = addCar(list.get(), "KA01AB1234");
        waitFor(form::isFinishing);

        JSONObject car = rows("cars", "uid", uid).get(0);
        list.pause().resume();
        ListView lv = (ListView) list.get().findViewById(R.id.lvCar);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Maruti Swift", text(row, R.id.textView121));
        assertTrue(((RadioButton) row.findViewById(R.id.radioButton11)).isChecked());
        assertEquals(car.getInt("id"), Constant.car_id);
        assertEquals("" + car.getInt("id"), Utils.get_saved_data("car_id"));

        // The server refuses the same licence in other letters; its message is shown.
        list.get().findViewById(R.id.bAddParking).performClick();
        addCar(list.get(), "ka01ab1234");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("This car is already registered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, Constant.arr_car.size());

        // Deleting the chosen car from its form leaves none chosen.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.textView121).performClick();
        Car_form edit = Robolectric.buildActivity(Car_form.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.delete_btn).performClick();
        waitFor(edit::isFinishing);
        list.pause().resume();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(-1, Constant.car_id);
        assertTrue(rows("cars", "uid", uid).isEmpty());
        // A restart restores the saved list: the deleted car stays deleted.
        SplashScreen.restore();
        assertTrue(Constant.arr_car.isEmpty());
    }

    @Test
    public void aTicketAboutAPastSessionWithAPhotoIsSentAndListed() throws Exception {
        int uid = signIn("7310000002");
        String session = pastSession();
        Intent main = new Intent().putExtra("from", "main");
        OdooClient.server_url = "http://127.0.0.1:1"; // the first visit to Help finds no network
        Robolectric.buildActivity(Contact_Activity.class, main).setup();
        waitFor(() -> "Unable to fetch data. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.start();
        History_Activity history = Robolectric.buildActivity(History_Activity.class, main).setup().get();
        ListView lv = (ListView) history.findViewById(R.id.lvhistory);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("Brigade Road Parking", text(lv.getAdapter().getView(0, null, lv), R.id.details));

        Contact_Activity help = Robolectric.buildActivity(Contact_Activity.class, main).setup().get();
        ((Spinner) help.findViewById(R.id.spinner2)).setSelection(1);
        ((EditText) help.findViewById(R.id.et_sub)).setText("Gate closed");
        ((EditText) help.findViewById(R.id.et_msg)).setText("The exit gate didn't open");
        help.findViewById(R.id.checkBox3).performClick();
        help.findViewById(R.id.button8).performClick();
        pickPhoto(help);
        help.findViewById(R.id.btn_msg).performClick();
        waitFor(() -> help.findViewById(R.id.tv_msg).getVisibility() == View.VISIBLE);
        JSONObject ticket = rows("tickets", "uid", uid).get(0);
        assertEquals(session, ticket.getString("session_id"));
        assertEquals("The exit gate didn't open", ticket.getString("description"));
        assertTrue(ticket.getString("image").length() > 10);

        Account_pages pages = Robolectric.buildActivity(Account_pages.class, main.putExtra("page", "My tickets")).setup().get();
        waitFor(() -> list(pages, Tickets.class).getAdapter() != null);
        ListView tickets = list(pages, Tickets.class);
        assertEquals("Gate closed", text(tickets.getAdapter().getView(0, null, tickets), R.id.tv_sub));
        tickets.performItemClick(null, 0, 0);
        assertEquals(pages.getString(R.string.no_response_recorded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        int uid = signIn("7310000003");
        Feedback feedback = Robolectric.buildActivity(Feedback.class, new Intent().putExtra("from", "main")).setup().get();
        ((RadioButton) feedback.findViewById(R.id.radioButton6)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.et_msg)).setText("It's easy to book a spot");
        ((EditText) feedback.findViewById(R.id.et_email)).setText("asha@example.com");
        feedback.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(feedback.getString(R.string.feed_successfully_recorded), ShadowToast.getTextOfLatestToast());
        JSONObject row = rows("feedback", "uid", uid).get(0);
        assertEquals("4", row.getString("rating"));
        assertEquals("It's easy to book a spot", row.getString("feedback"));
    }

    @Test
    public void theProfileNameIsUpdatedAndTheLicenceUploaded() throws Exception {
        int uid = signIn("7310000004");
        User_Info_Activity info = Robolectric.buildActivity(User_Info_Activity.class, new Intent().putExtra("from", "main")).setup().get();
        shadowOf(info).clickMenuItem(R.id.action_edit);
        ((EditText) info.findViewById(R.id.name)).setText("Asha Rao");
        info.findViewById(R.id.button1).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(info.getString(R.string.account_info_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Rao", rows("users", "id", uid).get(0).getString("name"));
        assertEquals("Asha Rao", Constant.getGson().fromJson(Utils.get_saved_data("k_user_data"), User_Model.class).getName());

        shadowOf(info).clickMenuItem(R.id.action_upload);
        License_upload licence = Robolectric.buildActivity(License_upload.class, shadowOf(info).getNextStartedActivity()).setup().get();
        licence.findViewById(R.id.btn_pick).performClick();
        pickPhoto(licence);
        licence.findViewById(R.id.btn_upload).performClick();
        waitFor(licence::isFinishing);
        assertTrue(rows("users", "id", uid).get(0).getString("license_img").length() > 10);
    }

    @Test
    public void aFavouriteIsListedRemovedAndPlotted() throws Exception {
        int uid = signIn("7310000005");
        for (String spot : new String[]{"1", "2", "3"}) {
            Constant.getOdoo().call_kw("res.users", "fav_spot", arg("{'spot_id' : '" + spot + "', 'type' : 'talradex', 'favourite' : 'true'}"));
        }
        ActivityController<MainActivity> map = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> MainActivity.mMap != null);
        Account_pages pages = Robolectric.buildActivity(Account_pages.class, new Intent().putExtra("page", "Favourites")).setup().get();
        waitFor(() -> list(pages, Favourite.class) != null && list(pages, Favourite.class).getAdapter() != null);
        ListView lv = list(pages, Favourite.class);
        assertEquals(3, lv.getAdapter().getCount());
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("1", text(first, R.id.textView50));
        // Two stars unset before the first answer: both rows go.
        first.findViewById(R.id.imageButton2).performClick();
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.imageButton2).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals(1, rows("favs", "uid", uid).size());

        View second = lv.getAdapter().getView(0, first, lv); // the row view is reused
        assertTrue(((CheckBox) second.findViewById(R.id.imageButton2)).isChecked());
        assertEquals("1 MG Road, ", text(second, R.id.textView51));
        second.performClick();
        assertTrue(pages.isFinishing());
        map.pause().resume();
        waitFor(() -> MainActivity.mMap.markers.stream().anyMatch(m -> "MG Road Metro Lot".equals(m.getTitle())));
        assertEquals(12.9756, MainActivity.mMap.getCameraPosition().target.latitude, 1e-6);
    }

    /** A parking session booked, started and ended through the stand-in; its id. */
    private static String pastSession() throws Exception {
        OdooClient o = Constant.getOdoo();
        String car = o.call_kw("vehicle", "create_vehicle", arg("{'car_model' : 'Swift', 'car_brand' : 'Maruti', "
                + "'car_color' : 'Red', 'car_no' : 'KA02CD5678'}")).getJSONObject("result").getString("car_id");
        String sid = o.call_kw("need.to.park", "book_spot", arg("{\"spot_id\":\"1\",\"car_id\":\"" + car + "\",\"paymode\":\"Cash\"}"))
                .getJSONObject("result").getString("session_id");
        o.call_kw("need.to.park", "start_billing", arg("{'session_id' : '" + sid + "'}"));
        o.call_kw("need.to.park", "stop_billing", arg("{'session_id' : '" + sid + "'}"));
        return sid;
    }

    /** Answers Utils.image_picker's dialog: the gallery, which returns a small picture. */
    private static void pickPhoto(Activity a) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File photo = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
    }

    /** The list of the page of that fragment class in Account_pages. */
    private static ListView list(Account_pages pages, Class<?> page) {
        for (Fragment f : pages.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.listView4);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Car_form addCar(Activity list, String licence) {
        Car_form form = Robolectric.buildActivity(Car_form.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.etBrand)).setText("Maruti");
        ((EditText) form.findViewById(R.id.etModel)).setText("Swift");
        ((EditText) form.findViewById(R.id.etColor)).setText("Red");
        ((EditText) form.findViewById(R.id.etLicense)).setText(licence);
        form.findViewById(R.id.submit_demand).performClick();
        return form;
    }

    /** A user signed up and confirmed through the stand-in, signed in as Validate_User leaves it. */
    static int signIn(String phone) throws Exception {
        JSONObject user = StandIn.newUser(phone, "Asha", "asha@example.com");
        Constant.USERNAME = phone;
        Constant.PASSWORD = user.getString("password");
        Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
        Constant.user_model = new User_Model();
        Constant.user_model.setUname(phone);
        Constant.user_model.setPhone(phone);
        Constant.user_model.setPwd(Constant.PASSWORD);
        Constant.user_model.setName("Asha");
        Constant.user_model.setEmail("asha@example.com");
        Constant.state = 1;
        Constant.car_id = -1;
        Constant.arr_car = new ArrayList<>();
        Constant.arr_history = null;
        return rows("users", "login", phone).get(0).getInt("id");
    }

    /** The rows of a table of the stand-in's store whose column holds value. */
    static List<JSONObject> rows(String table, String column, Object value) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = StandIn.state(table);
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(value).equals(all.getJSONObject(i).optString(column))) {
                out.add(all.getJSONObject(i));
            }
        }
        return out;
    }

    static JSONArray arg(String s) {
        return new JSONArray().put(s);
    }

    /** Runs the main looper and the background tasks until cond holds (10 s at most). */
}
