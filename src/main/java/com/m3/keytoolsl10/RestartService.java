/*
 * Turns a foreground-service start into a plain start of MainService. onStartCommand does all the
 * work in one call: it creates the notification channel, goes foreground, starts MainService, then
 * leaves the foreground and stops itself.
 */
package com.m3.keytoolsl10;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Started by startForegroundService, so it goes foreground at once, then starts MainService while
 * the app counts as foreground, leaves the foreground and stops itself.
 */
public class RestartService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // On O and later the channel must exist before startForeground uses its id.
            nm.createNotificationChannel(new NotificationChannel("restart", "Key Tool", NotificationManager.IMPORTANCE_LOW));
        }
        // After startForegroundService the system expects startForeground within its time limit,
        // so this runs before anything else.
        startForeground(1, new NotificationCompat.Builder(this, "restart")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Key Tool")
                .build());

        startService(new Intent(this, MainService.class));

        stopForeground(true);
        stopSelf();
        // The system does not restart this service once it is killed, and RebootReceiver starts it
        // anew each time.
        return START_NOT_STICKY;
    }
}
