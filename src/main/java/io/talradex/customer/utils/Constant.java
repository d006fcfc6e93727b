package io.talradex.customer.utils;

import com.google.gson.Gson;

import java.util.ArrayList;

import io.talradex.customer.models.Address_Model;
import io.talradex.customer.models.App_type;
import io.talradex.customer.models.Booking_Model;
import io.talradex.customer.models.Car_Model;
import io.talradex.customer.models.Driver_detail_Model;
import io.talradex.customer.models.History_Model;
import io.talradex.customer.models.Meter_model;
import io.talradex.customer.models.Paytm_Withdraw_Model;
import io.talradex.customer.models.Request_spot;
import io.talradex.customer.models.Session_Active_Model;
import io.talradex.customer.models.Session_rating_Model;
import io.talradex.customer.models.Spot_details;
import io.talradex.customer.models.States;
import io.talradex.customer.models.User_Model;
import io.talradex.customer.models.Valet_Session_Model;
import io.talradex.customer.models.Valet_zone_Model;

/**
 * The app's shared state. SplashScreen restores it from the saved preferences.
 */
public class Constant {

    /**
     * The app signs in as admin until the user's own credentials come back from validate_user.
     */
    public static String USERNAME = "admin";
    public static String PASSWORD = "admin";
    public static String DBNAME = "park";

    private static OdooClient odoo;
    private static Gson gson;

    public static User_Model user_model = new User_Model();
    /**
     * "login_otp", "signup_otp", "done", "completed" or "logout".
     */
    public static String signup_process = "";
    public static String otp_type = "user";
    public static int state = States.FRESH;
    public static int app_type = App_type.TALRADEX;
    public static int paymode = -1;
    public static int car_id = -1;
    public static int position = 0;
    public static boolean add = true;
    public static boolean new_user = true;
    public static boolean is_session_active = false;
    public static String valet_time_diff = "00:00:00";
    public static String error_msg;

    public static ArrayList<Car_Model> arr_car = new ArrayList<>();
    public static ArrayList<Address_Model> arr_addr = new ArrayList<>();
    public static ArrayList<History_Model> arr_history;
    public static ArrayList<Valet_zone_Model> arr_valet_zone = new ArrayList<>();

    public static Address_Model address;
    public static Car_Model car_model;
    public static Booking_Model booking_model;
    public static Request_spot request_spot;
    public static Spot_details current_spot;
    public static Session_Active_Model session_active_model;
    public static Session_rating_Model session_rating_model;
    public static Meter_model meter_model;
    public static Driver_detail_Model driver_model1;
    public static Driver_detail_Model driver_model2;
    public static Valet_Session_Model valet_session_model;
    public static Valet_zone_Model current_valet_zone;
    public static Paytm_Withdraw_Model paytm_withdraw_model;

    public static synchronized OdooClient getOdoo() {
        if (odoo == null) {
            odoo = new OdooClient();
        }
        return odoo;
    }

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
