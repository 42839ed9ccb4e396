/*
 * Debug logging under the GetuiLogger tag, switched on or off for the whole app by the mutable
 * static ENABLE flag.
 */
package com.sina.sinaedu.module;

import android.util.Log;

public class GetuiLogger {
    public static final String TAG = "GetuiLogger";
    public static boolean ENABLE = true;

    static public void log(String msg) {
        if (ENABLE) {
            Log.d(TAG,msg);
        }
    }
}
