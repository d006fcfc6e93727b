package io.talradex.customer.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

/**
 * The repeating alarm that Poll_user_location arms while a spot is booked. Each tick counts one
 * poll of the user's location, which Poll_user_location keeps in Alarm.location.
 */
public class Alarm extends BroadcastReceiver {

    public static String session_id, username, password, database;
    public static Location location;
    /**
     * Ticks since the last spot offer (Reject_a_spotTask resets it).
     */
    public static int ticks;
    static final long INTERVAL = 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        ticks++;
        Log.d("Alarm", "session " + session_id + " tick " + ticks + " at " + location);
    }

    public void setAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, pending(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pending(context));
    }

    private PendingIntent pending(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, Alarm.class), PendingIntent.FLAG_IMMUTABLE);
    }
}
