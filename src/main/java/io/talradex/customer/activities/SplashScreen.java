package io.talradex.customer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import io.talradex.customer.models.Address_Model;
import io.talradex.customer.models.App_type;
import io.talradex.customer.models.Booking_Model;
import io.talradex.customer.models.Car_Model;
import io.talradex.customer.models.Driver_detail_Model;
import io.talradex.customer.models.Meter_model;
import io.talradex.customer.models.Request_spot;
import io.talradex.customer.models.Session_Active_Model;
import io.talradex.customer.models.Session_rating_Model;
import io.talradex.customer.models.Spot_details;
import io.talradex.customer.models.States;
import io.talradex.customer.models.User_Model;
import io.talradex.customer.models.Valet_zone_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

/**
 * The launcher. Restores Constant from the saved preferences, then routes: a first run to the
 * intro slides, a signed-out user to login, a sign-up left open to its next step, a signed-in
 * user to the map, a new one first, once, to the choice of role.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restore();
        Class<?> next;
        if (Constant.user_model.getPwd() == null) {
            String saved = Utils.get_saved_data("signup_process");
            next = saved.equals("login") || saved.equals("logout") ? LoginActivity.class : Carousel.class;
        } else if (Constant.signup_process.equals("done") && !Constant.new_user) {
            next = Car_form.class; // the wallet was linked in sign-up: on to the first car
        } else if (Constant.signup_process.equals("signup_otp") || Constant.signup_process.equals("done")) {
            next = Select_payment_method.class;
        } else if (Constant.new_user && Utils.get_saved_data("user_role").isEmpty()) {
            next = Role_selection.class;
            Utils.save_data("new_user", "false"); // offered once: later starts go on to the map
        } else {
            next = MainActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }

    static void restore() {
        User_Model user = restore("k_user_data", User_Model.class);
        Constant.user_model = user != null ? user : new User_Model();
        if (Constant.user_model.getPwd() != null) {
            Constant.USERNAME = Constant.user_model.getUname();
            Constant.PASSWORD = Constant.user_model.getPwd();
        }
        Constant.signup_process = Utils.get_saved_data("signup_process");
        Constant.new_user = !Utils.get_saved_data("new_user").equals("false");
        Constant.paymode = number("paymode_id", -1);
        Constant.car_id = number("car_id", -1);
        Constant.state = number("state", States.FRESH);
        Constant.app_type = number("app_type", App_type.TALRADEX);
        ArrayList<Car_Model> cars = restore("car", new TypeToken<ArrayList<Car_Model>>() {}.getType());
        Constant.arr_car = cars != null ? cars : new ArrayList<Car_Model>();
        Utils.getCarModelfromid(Constant.car_id);
        ArrayList<Valet_zone_Model> zones = restore("valet_zones", new TypeToken<ArrayList<Valet_zone_Model>>() {}.getType());
        Constant.arr_valet_zone = zones != null ? zones : new ArrayList<Valet_zone_Model>();
        Constant.request_spot = restore("request_spot", Request_spot.class);
        Constant.current_spot = restore("current_spot", Spot_details.class);
        Constant.booking_model = restore("booking_model", Booking_Model.class);
        Constant.session_active_model = restore("session_active_model", Session_Active_Model.class);
        Constant.session_rating_model = restore("session_rating_model", Session_rating_Model.class);
        Constant.meter_model = restore("meter_model", Meter_model.class);
        Constant.driver_model1 = restore("driver_model1", Driver_detail_Model.class);
        Constant.driver_model2 = restore("driver_model2", Driver_detail_Model.class);
        Constant.address = restore("k_address_data", Address_Model.class);
    }

    private static <T> T restore(String key, Type type) {
        String json = Utils.get_saved_data(key);
        try {
            return json.isEmpty() ? null : Constant.getGson().<T>fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private static int number(String key, int otherwise) {
        try {
            return Integer.parseInt(Utils.get_saved_data(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
