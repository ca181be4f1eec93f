/*
 * Writes verbose log lines under a fixed tag; since DEBUG is true, every call logs.
 */
package com.m3.keytoolsl10;

import android.util.Log;

public class LogManager {
    private static final String TAG = "devuser01";
    private static final boolean DEBUG = true;

    static void print(String msg){
        if(DEBUG){
            Log.v(TAG, msg);
        }
    }
}
