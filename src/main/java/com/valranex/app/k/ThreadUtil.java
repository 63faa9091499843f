/*
 * Posts a runnable to the given Handler, either queued right away or after a delay in
 * milliseconds; the two-argument form uses a delay of 0.
 */
package com.valranex.app.k;

import android.os.Handler;

public class ThreadUtil {

    public static void post(Handler handler, Runnable runnable) {
        post(handler, runnable, 0L);
    }

    public static void post(Handler handler, Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
