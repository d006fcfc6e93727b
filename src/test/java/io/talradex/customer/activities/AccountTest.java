package io.talradex.customer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.talradex.customer.R;
import io.talradex.customer.StandIn;
import io.talradex.customer.models.User_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

/**
 * The account screens of the map's drawer, against the server stand-in, for a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void aCarIsAddedListedAndChosen() throws Exception {
        int uid = signIn("7310000001");
        ActivityController<CarList> list = Robolectric.buildActivity(CarList.class,
                new Intent().putExtra("from", "main")).setup();
        list.get().findViewById(R.id.bAddParking).performClick();
        Car_form form = addCar(list.get(), "KA01AB1234");
        await(form::isFinishing);

        JSONObject car = rows("cars", "uid", uid).get(0);
        list.pause().resume();
        ListView lv = (ListView) list.get().findViewById(R.id.lvCar);
        assertEquals(1, lv.getAdapter().getCount());
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Maruti Swift", ((TextView) row.findViewById(R.id.textView121)).getText().toString());
        assertTrue(((RadioButton) row.findViewById(R.id.radioButton11)).isChecked());
        assertEquals(car.getInt("id"), Constant.car_id);
        assertEquals("" + car.getInt("id"), Utils.get_saved_data("car_id"));

        // The server refuses the same licence in other letters; its message is shown.
        list.get().findViewById(R.id.bAddParking).performClick();
        addCar(list.get(), "ka01ab1234");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("This car is already registered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, Constant.arr_car.size());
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
        StandIn.start();
        Constant.getOdoo().authenticate("admin", "admin", Constant.DBNAME);
        Constant.getOdoo().call_kw("res.users", "create_user", arg("{\"name\":\"Asha\",\"email\":\"asha@example.com\",\"phone\":\"" + phone + "\"}"));
        JSONObject user = Constant.getOdoo().call_kw("res.users", "validate_user",
                arg("{'login' : '" + phone + "', 'otp' : '" + StandIn.otpFor(phone) + "'}")).getJSONObject("result");
        Constant.USERNAME = phone;
        Constant.PASSWORD = user.getString("password");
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
    static void await(BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
