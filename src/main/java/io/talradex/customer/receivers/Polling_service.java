package io.talradex.customer.receivers;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import io.talradex.customer.asynctasks.Poll_user_location;
import io.talradex.customer.helper.BroadcastService;
import io.talradex.customer.models.Meter_model;
import io.talradex.customer.models.Spot_details;
import io.talradex.customer.models.States;
import io.talradex.customer.utils.Constant;
import io.talradex.customer.utils.Utils;

/**
 * Follows the parking session on the server while a spot is booked or metered, and tells the
 * session cards: "spot_state" (the booked spot's availability changed), "start_billing" (the
 * meter started), "stop_billing" (the session ended, the car left). While it runs, the user's
 * location is followed (Poll_user_location) and, while the spot is only booked, the app stays in
 * the foreground (BroadcastService).
 */
public class Polling_service extends Service {

    static final long INTERVAL = 5000;
    HandlerThread thread;
    Handler handler;
    String last_spot;

    final Runnable poll = new Runnable() {
        @Override
        public void run() {
            try {
                JSONArray arr = new JSONArray();
                arr.put("{}");
                Constant.getOdoo().authenticate(Constant.USERNAME, Constant.PASSWORD, Constant.DBNAME);
                JSONObject data = Constant.getOdoo().call_kw("need.to.park", "is_session_active", arr).getJSONObject("result");
                String result = data.getString("result");
                if (result.contains("park_here")) {
                    String spot = data.getJSONObject("current_spot").toString();
                    if (last_spot != null && !spot.equals(last_spot)) {
                        Constant.current_spot = Constant.getGson().fromJson(spot, Spot_details.class);
                        Utils.save_data("current_spot", spot);
                        sendBroadcast(new Intent("spot_state"));
                    }
                    last_spot = spot;
                } else if (result.contains("rating")) {
                    // a stop whose answer StopBillingTask already has is the app's own: it is not sent again
                    if (Constant.state == States.METER_STARTED && !data.getString("end_time").equals(Constant.booking_model.getOuttime())) {
                        Constant.booking_model.setOuttime(data.getString("end_time"));
                        Constant.booking_model.setTotal_amt(Double.parseDouble(data.getString("ttl_amt")));
                        Constant.booking_model.setTotal_dur(data.getString("used_time"));
                        Utils.save_data("booking_model", Constant.getGson().toJson(Constant.booking_model));
                        sendBroadcast(new Intent("stop_billing"));
                    }
                } else if (!result.contains("no") && Constant.state == States.SPOT_REQUESTED) {
                    Constant.meter_model = Constant.getGson().fromJson(data.toString(), Meter_model.class);
                    Utils.save_data("meter_model", Constant.getGson().toJson(Constant.meter_model));
                    Constant.state = States.METER_STARTED;
                    Utils.save_state();
                    sendBroadcast(new Intent("start_billing"));
                }
            } catch (Exception e) {
                Log.e("Polling_service", e.toString());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (thread == null) {
            thread = new HandlerThread("Polling_service");
            thread.start();
            handler = new Handler(thread.getLooper());
            handler.post(poll);
            startService(new Intent(this, Poll_user_location.class));
            if (Constant.state == States.SPOT_REQUESTED) {
                startService(new Intent(this, BroadcastService.class));
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (thread != null) {
            handler.removeCallbacks(poll);
            thread.quit();
        }
        stopService(new Intent(this, Poll_user_location.class));
        stopService(new Intent(this, BroadcastService.class));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
