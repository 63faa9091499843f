/*
 * log always writes its arguments at info level in Arrays.toString form, such as "[a, 1]". debug
 * writes only while debugMode is true, which EmuApplication.setDebugMode sets.
 */
package com.valranex.app.k;

import android.util.Log;

import java.util.Arrays;

public class Logger {

    private static final String TAG = "emu";

    public static boolean debugMode;

    public static void log(Object... args) {
        Log.i(TAG, Arrays.toString(args));
    }

    public static void debug(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
