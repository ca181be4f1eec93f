/*
 * Restarts the key service from any broadcast it gets: on Android O and later through
 * RestartService as a foreground start, and below O by starting MainService directly.
 */
package com.m3.keytoolsl10;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives MainService's restart alarm ("keytool.sl10.restart") and the boot broadcast, and starts
 * the service the same way MainActivity.onResume does.
 */
public class RebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // From O on, a background app may not call startService, so the start goes to
        // RestartService through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, RestartService.class));
        }else{
            context.startService(new Intent(context, MainService.class));
        }
    }
}
