/*
 * Runs onSingleClick only when more than 600 ms of uptime have passed since the previous click on
 * the same listener instance.
 */
package com.m3.keytoolsl10;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600;
    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        // Updated even for ignored clicks, so taps that keep coming faster than 600 ms apart all
        // stay suppressed.
        lastClickTime = currentClickTime;

        // 중복클릭 아닌 경우
        if (elapsedTime > MIN_CLICK_INTERVAL) {
            onSingleClick(v);
        }
    }

    abstract void onSingleClick(View v);
}
