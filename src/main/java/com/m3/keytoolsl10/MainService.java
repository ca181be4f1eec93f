/*
 * Started service that keeps the Intent it was started with in static serviceIntent; MainActivity
 * checks that field to decide whether to start it. It also holds keyJsonObject, which other
 * classes replace after reading keytool.json. On each start command it writes secure settings that
 * name this package's KeyEventAccessibilityService as the enabled accessibility service and switch
 * accessibility on. Writing Settings.Secure needs WRITE_SECURE_SETTINGS. On destroy it clears
 * serviceIntent and schedules a broadcast to RebootReceiver 500 ms later.
 */
package com.m3.keytoolsl10;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import java.util.UUID;

import org.json.JSONObject;

public class MainService extends Service {
    public static Intent serviceIntent = null;
    public static JSONObject keyJsonObject;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        serviceIntent = intent;

        // The value replaces the whole list of enabled accessibility services, not just adds to
        // it.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.m3.keytoolsl10/com.m3.keytoolsl10.KeyEventAccessibilityService");
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, "1");

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the task stops the service, which leads to onDestroy and the restart alarm.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy(){
        serviceIntent = null;
        this.registerRestartAlarm();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent){
        return super.onUnbind(intent);
    }

    void registerRestartAlarm(){
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(MainService.this, RebootReceiver.class);
        intent.setAction("keytool.sl10.restart");

        // A random request code makes a new PendingIntent on each call, so the cancel below
        // matches only this new one and not alarms set earlier.
        PendingIntent sender = PendingIntent.getBroadcast(MainService.this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long firstTime = System.currentTimeMillis();
        firstTime += 500;

        if (am != null) {
            am.cancel(sender);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later an alarm-clock alarm is used, with the same PendingIntent
                // also given as its show intent.
                am.setAlarmClock(new AlarmManager.AlarmClockInfo(firstTime, sender), sender);
            }else{
                am.setExact(AlarmManager.RTC_WAKEUP, firstTime, sender);
            }
        }
    }
}
