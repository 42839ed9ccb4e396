/*
 * Writes debug and info messages to the Android log under one shared tag, optionally with a
 * throwable's stack trace.
 */
package cn.com.galvevio.sax.mob.common.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class SaxLog {

    private static final String TAG = "SaxMob";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable t) {
        Log.d(TAG, msg, t);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
