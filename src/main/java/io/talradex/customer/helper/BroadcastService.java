package io.talradex.customer.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the app in the foreground, with a notification, while the driver heads to a booked
 * spot; the entry scan stops it with its stop action.
 */
public class BroadcastService extends Service {

    public static final String STOP = "com.truiton.foregroundservice.action.stopforeground";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && STOP.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager.class).createNotificationChannel(
                        new NotificationChannel("session", "Parking session", NotificationManager.IMPORTANCE_LOW));
                builder.setChannelId("session");
            }
            startForeground(1, builder.setContentTitle("Parking spot booked")
                    .setSmallIcon(android.R.drawable.ic_dialog_map).build());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
