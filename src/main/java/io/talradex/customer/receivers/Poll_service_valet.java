package io.talradex.customer.receivers;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import io.talradex.customer.models.Driver_detail_Model;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

/**
 * Follows the valet session on the server and tells the valet cards what the driver did:
 * "V01" car picked, "V02" car parked (its place saved as "car_location"), "V03" car picked
 * again, "V04" car returned. The driver's ETA is saved as "eta".
 */
public class Poll_service_valet extends Service {

    public static boolean isrunning;
    static final long INTERVAL = 5000;
    HandlerThread thread;
    Handler handler;
    String last;

    final Runnable poll = new Runnable() {
        @Override
        public void run() {
            try {
                JSONArray arr = new JSONArray();
                arr.put("{}");
                Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
                JSONObject data = Constant.getOdoo().call_kw("need.to.park", "is_session_active", arr).getJSONObject("result");
                String result = data.getString("result");
                if (data.has("time_diff")) {
                    Constant.valet_time_diff = data.getString("time_diff");
                }
                if (data.has("driver1")) {
                    Driver_detail_Model driver = Constant.getGson().fromJson(data.getJSONObject("driver1").toString(), Driver_detail_Model.class);
                    Constant.driver_model1 = driver;
                    if (data.has("eta")) {
                        Utils.save_data("eta", data.getString("eta"));
                    }
                }
                if (data.has("driver2")) {
                    Constant.driver_model2 = Constant.getGson().fromJson(data.getJSONObject("driver2").toString(), Driver_detail_Model.class);
                }
                if (!result.equals(last)) {
                    String action = null;
                    if (result.equals("car_picked")) {
                        action = "V01";
                    } else if (result.contains("car_parked")) {
                        JSONObject driver = data.getJSONObject("driver1");
                        Utils.save_data("car_location", Constant.getGson().toJson(new LatLng(
                                Double.valueOf(driver.getString("car_x")), Double.valueOf(driver.getString("car_y")))));
                        action = "V02";
                    } else if (result.equals("re_car_picked")) {
                        action = "V03";
                    } else if (result.equals("car_returned")) {
                        action = "V04";
                    }
                    if (action != null && last != null) {
                        sendBroadcast(new Intent(action));
                    }
                    last = result;
                }
            } catch (Exception e) {
                Log.e("Poll_service_valet", e.toString());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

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
