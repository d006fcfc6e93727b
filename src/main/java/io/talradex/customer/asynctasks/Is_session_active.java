/*
 * Asks the server whether the user has an active parking or valet session and copies the answer
 * into the shared static state in Constant, saving it through Utils. The response's "type" picks
 * the talradex or valet branch, and its "result" picks the state within that branch. Every path
 * that finds no session, and any exception, runs clean(), which stops both polling services and
 * resets the state. The listener receives the inner result JSON on success and null otherwise. The
 * constructor also writes task_type into MainActivity's static field.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.models.App_type;
import io.talradex.customer.models.Driver_detail_Model;
import io.talradex.customer.models.Request_spot;
import io.talradex.customer.models.Session_Active_Model;
import io.talradex.customer.models.Session_rating_Model;
import io.talradex.customer.models.Spot_details;
import io.talradex.customer.models.States;
import io.talradex.customer.models.Valet_Session_Model;
import io.talradex.customer.receivers.Poll_service_valet;
import io.talradex.customer.receivers.Polling_service;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Is_session_active extends AsyncTask<String, Void, String> {

    /**
     * This field is static, so the last response is shared across instances. Once a session is
     * found it is replaced by the inner "result" object.
     */
    public static JSONObject data = new JSONObject();
    Activity activity;
    Utils.OnTaskCompleted listener;

    public Is_session_active(Activity activity, Utils.OnTaskCompleted listener, int task_type) {
        this.activity = activity;
        this.listener = listener;
        // The field is set at construction, before execute, so MainActivity sees this task's type
        // while it runs.
        MainActivity.task_type = task_type;
    }

    /**
     * Unlike the tasks that call Utils.progress, this one shows no progress indicator.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    protected String doInBackground(String... strings) {
        JSONArray parameters = new JSONArray();
        String vals = "{}";
        parameters.put(vals);
        Log.e("IssessionactiveTask", vals);
        try {
            Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
            data = Constant.getOdoo().call_kw("need.to.park", "is_session_active", parameters);
            Log.e("IssessionactiveTask", data.toString());
            // The admin account is treated as never having a session: clean runs and null is
            // returned even though the server was already called.
            if (Constant.USERNAME.equals("admin")) {
                clean();
                Constant.is_session_active = false;
                return null;
            } else {
                // Due, active flag and credits are copied before the session check, so they are
                // updated even when no session is found. A missing key only skips the setters
                // after it.
                try{
                    Constant.user_model.setDue(data.getJSONObject("result").getDouble("due"));
                    Constant.user_model.setIsactive(data.getJSONObject("result").getBoolean("isactive"));
                    Constant.user_model.setUser_credits(data.getJSONObject("result").getDouble("user_credits"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any "error" text anywhere in the response ends as no session. So does a nested
                // result that contains "no" anywhere in it. A response with no "result" object
                // throws and reaches the outer catch.
                if(data.toString().contains("error") || data.getJSONObject("result").getString("result").contains("no")){
                    clean();
                    Constant.is_session_active = false;
                    return null;
                } else {
                    // From here on, data holds the inner result object; that object is parsed
                    // below and finally returned.
                    data = data.getJSONObject("result");

                    // The user model is saved here, after its fields were refreshed above.
                    Utils.save_data("k_user_data", Constant.getGson().toJson(Constant.user_model));

                    // Any type other than "talradex" is handled as valet.
                    if (data.getString("type").equals("talradex")) {

                        // 111: talradex app type
                        Constant.app_type = App_type.TALRADEX;
                        Utils.save_app_type();

                        // A "park_here" result means a spot was booked. The current and booked
                        // spots are parsed, the car is looked up by its numeric id and the pay
                        // mode is mapped, and then all of them are saved.
                        if (data.getString("result").contains("park_here")) {
                            Constant.current_spot = Constant.getGson().fromJson(String.valueOf(data.getJSONObject("current_spot")), Spot_details.class);
                            Constant.request_spot = Constant.getGson().fromJson(String.valueOf(data.getJSONObject("book_spot")), Request_spot.class);
                            // A non-numeric car_id throws NumberFormatException, which the generic
                            // catch turns into clean() and a null result. Constant.car_id is then
                            // taken from Constant.car_model.
                            Utils.getCarModelfromid(Integer.parseInt(data.getString("car_id")));
                            Constant.car_id = Constant.car_model.getCar_id();
                            // 1: cash, 0: other pay mode
                            if (data.getString("paymode").equals("Cash")) {
                                Constant.paymode = 1;
                            } else {
                                Constant.paymode = 0;
                            }
                            Utils.save_data("paymode_id", "" + Constant.paymode);

                            Utils.save_data("car_id", "" + Constant.car_id);
                            Constant.state = States.SPOT_REQUESTED;
                            Utils.save_data("current_spot", Constant.getGson().toJson(Constant.current_spot));
                            Utils.save_data("request_spot", Constant.getGson().toJson(Constant.request_spot));
                        } else if (data.getString("result").contains("rating")) {

                            // The whole result object is mapped to the rating model, so the
                            // model's fields must match the response keys.
                            Constant.session_rating_model = Constant.getGson().fromJson(data.toString(), Session_rating_Model.class);

                            Constant.state = States.METER_STOPPED;
                            Utils.save_data("session_rating_model", Constant.getGson().toJson(Constant.session_rating_model));

                        } else {
                            // Any other talradex result counts as an active session, state 3.
                            Constant.session_active_model = Constant.getGson().fromJson(data.toString(), Session_Active_Model.class);

                            Constant.state = States.METER_STARTED;
                            Utils.save_data("session_active_model", Constant.getGson().toJson(Constant.session_active_model));

                        }

                    } else {

                        // 112: valet app type
                        Constant.app_type = App_type.VALET;
                        Utils.save_app_type();

                        // Each valet result sets the state and the driver models. "driver2" is
                        // read only for the car-back results and later ones, so earlier results
                        // need not contain it.
                        if (data.getString("result").equals("req_driver")
                                || data.getString("result").equals("waiting_for_driver")) {

                            Constant.state = States.VALET_REQUESTED;
                            Constant.driver_model1 = Constant.getGson().fromJson(data.getJSONObject("driver1").toString(), Driver_detail_Model.class);

                        } else if (data.getString("result").equals("car_picked")) {
                            Constant.valet_time_diff = data.getString("time_diff");
                            Constant.state = States.CAR_PICKED;
                            Constant.driver_model1 = Constant.getGson().fromJson(data.getJSONObject("driver1").toString(), Driver_detail_Model.class);

                        } else if (data.getString("result").contains("car_parked")) {
                            Constant.valet_time_diff = data.getString("time_diff");
                            Constant.state = States.CAR_PARKED;
                            Constant.driver_model1 = Constant.getGson().fromJson(data.getJSONObject("driver1").toString(), Driver_detail_Model.class);

                        } else if (data.getString("result").equals("req_car_back")
                                || data.getString("result").equals("waiting_for_driver_again")) {
                            Constant.valet_time_diff = data.getString("time_diff");
                            Constant.state = States.CAR_REQUESTED;
                            Constant.driver_model1 = Constant.getGson().fromJson(data.getJSONObject("driver1").toString(), Driver_detail_Model.class);
                            Constant.driver_model2 = Constant.getGson().fromJson(data.getJSONObject("driver2").toString(), Driver_detail_Model.class);

                        } else if (data.getString("result").equals("re_car_picked")) {
                            Constant.valet_time_diff = data.getString("time_diff");
                            Constant.state = States.REQUEST_CAR_PICKED;
                            Constant.driver_model1 = Constant.getGson().fromJson(data.getJSONObject("driver1").toString(), Driver_detail_Model.class);
                            Constant.driver_model2 = Constant.getGson().fromJson(data.getJSONObject("driver2").toString(), Driver_detail_Model.class);
                        } else if (data.getString("result").equals("car_returned")) {
                            Constant.state = States.REQUEST_CAR_RETURNED;
                            Constant.valet_session_model = Constant.getGson().fromJson(data.toString(), Valet_Session_Model.class);
                            Constant.driver_model1 = Constant.valet_session_model.getDriver1();
                            Constant.driver_model2 = Constant.valet_session_model.getDriver2();
                        }

                    }

                    // Reached from every session branch. A valet result that matches none of the
                    // cases leaves the state unchanged, but it is still saved and reported as an
                    // active session.
                    Utils.save_state();
                    Constant.is_session_active = true;
                    return data.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception thrown partway through may already have changed Constant.app_type. In that
        // case clean resets to the initial state of the new type, not the old one.
        clean();
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        listener.onTaskCompleted(s);
    }


    /**
     * Stops both Polling_service and Poll_service_valet whatever the app type, then saves the
     * reset state with save_state.
     */
    public void clean() {
        activity.stopService(new Intent(activity, Polling_service.class));
        activity.stopService(new Intent(activity, Poll_service_valet.class));

        // Reset to the initial state of the current app type
        if (Constant.app_type == App_type.TALRADEX) {
            Constant.state = States.FRESH;
        } else {
            Constant.state = States.ETA_REQUESTED;
        }
        Utils.save_state();
    }

}
