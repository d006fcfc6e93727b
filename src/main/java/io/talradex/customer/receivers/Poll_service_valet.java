package io.talradex.customer.receivers;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import io.talradex.customer.R;
import io.talradex.customer.activities.MainActivity;
import io.talradex.customer.models.Booking_Model;
import io.talradex.customer.models.Driver_detail_Model;
import io.talradex.customer.models.States;
import io.talradex.customer.models.Valet_Session_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

/**
 * Follows the valet session on the server and tells the valet cards what the driver did:
 * "V01" car picked, "V02" car parked (its place saved as "car_location"), "V03" car picked
 * again, "V04" car returned (its bill put in Constant.booking_model for Billing_card). The
 * driver's ETA is saved as "eta".
 */
public class Poll_service_valet extends Service {

    public static boolean isrunning;
    static final long INTERVAL = 5000;
    HandlerThread thread;
    Handler handler;

    final Handler main = new Handler(Looper.getMainLooper());

    final Runnable poll = new Runnable() {
        @Override
        public void run() {
            try {
                JSONArray arr = new JSONArray();
                arr.put("{}");
                Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
                final JSONObject data = Constant.getOdoo().call_kw("need.to.park", "is_session_active", arr).getJSONObject("result");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            follow(data);
                        } catch (Exception e) {
                            Log.e("Poll_service_valet", e.toString());
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("Poll_service_valet", e.toString());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    /**
     * On the main thread: a driver's step that the app has not reached yet (a state above
     * Constant.state, as Is_session_active numbers them) moves the state on and is broadcast, one
     * step a poll, so that each card gets the step it listens for.
     */
    void follow(JSONObject data) throws Exception {
        String result = data.getString("result");
        if (data.has("time_diff")) {
            Constant.valet_time_diff = data.getString("time_diff");
        }
        if (data.has("eta") && !data.getString("eta").equals(Utils.get_saved_data("eta"))) {
            Utils.save_data("eta", data.getString("eta"));
            if (MainActivity.pin_location_marker != null) { // the pickup pin's board shows the new ETA
                MainActivity.pin_location_marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                        Utils.writeTextOnDrawable2(this, R.drawable.ic_eta_board, data.getString("eta"))));
            }
        }
        if (data.has("driver1")) {
            Constant.driver_model1 = Constant.getGson().fromJson(data.getJSONObject("driver1").toString(), Driver_detail_Model.class);
        }
        if (data.has("driver2")) {
            Constant.driver_model2 = Constant.getGson().fromJson(data.getJSONObject("driver2").toString(), Driver_detail_Model.class);
        }
        int server = result.equals("car_picked") ? States.CAR_PICKED : result.contains("car_parked") ? States.CAR_PARKED
                : result.equals("re_car_picked") ? States.REQUEST_CAR_PICKED : result.equals("car_returned") ? States.REQUEST_CAR_RETURNED : 0;
        int state = Math.min(server, Constant.state + 1);
        String action = state == States.CAR_PICKED ? "V01" : state == States.CAR_PARKED ? "V02" : state == States.REQUEST_CAR_PICKED ? "V03" : state == States.REQUEST_CAR_RETURNED ? "V04" : null;
        if (state <= Constant.state || action == null) {
            return;
        }
        if (state == States.CAR_PARKED) {
            Utils.save_data("car_location", Constant.getGson().toJson(new LatLng(
                    Double.valueOf(Constant.driver_model1.getCar_x()), Double.valueOf(Constant.driver_model1.getCar_y()))));
        } else if (state == States.REQUEST_CAR_RETURNED) {
            Constant.valet_session_model = Constant.getGson().fromJson(data.toString(), Valet_Session_Model.class);
            bill(Constant.valet_session_model);
        }
        Constant.state = state;
        Utils.save_state();
        sendBroadcast(new Intent(action));
    }

    /**
     * The bill of a returned car, for Billing_card: Constant.booking_model, saved.
     */
    public static void bill(Valet_Session_Model s) {
        Booking_Model b = new Booking_Model();
        b.setSession_id(s.getValet_session_id());
        b.setPayment_mode(s.getPaymode());
        b.setName(s.getValet_zone());
        b.setAddress1(s.getPin_address1());
        b.setAddress2(s.getPin_address2());
        b.setIntime(s.getStart_time());
        b.setOuttime(s.getEnd_time());
        b.setTotal_dur(s.getUsed_time());
        b.setTotal_amt(s.getTtl_amt());
        b.setPer_hour_price(s.getPrice());
        b.setInc_price(s.getInc_price());
        b.setCar_no(Constant.car_model == null ? "" : Constant.car_model.getLisence());
        Constant.booking_model = b;
        Utils.save_data("booking_model", Constant.getGson().toJson(b));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (thread == null) {
            isrunning = true;
            thread = new HandlerThread("Poll_service_valet");
            thread.start();
            handler = new Handler(thread.getLooper());
            handler.post(poll);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        isrunning = false;
        if (thread != null) {
            handler.removeCallbacks(poll);
            thread.quit();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
