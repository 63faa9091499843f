/*
 * Turns resource ids or text into toasts, resolving ids through EmuApplication.instance. Every
 * path ends in the private show, which posts the toast to the main looper.
 */
package com.valranex.app.k;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valranex.app.EmuApplication;

/**
 * 在主线程显示提示，可以从任意线程调用
 */
public class ToastUtil {

    public static final ToastUtil instance = new ToastUtil();

    /**
     * The handler is bound to the main looper, so the toast is always created on the main thread
     * whatever the caller's thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void show(int resId) {
        show(EmuApplication.instance.getString(resId));
    }

    public void show(final CharSequence text) {
        // Plain show calls use the short duration.
        show(text, Toast.LENGTH_SHORT);
    }

    public void showShort(int resId) {
        show(resId);
    }

    /**
     * Resource ids are turned into text on the caller's thread; only making and showing the toast
     * is posted.
     */
    public void showLong(int resId) {
        show(EmuApplication.instance.getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * Errors are shown with the long duration.
     */
    public void showError(int resId) {
        showLong(resId);
    }

    private void show(final CharSequence text, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The application context is used, so the toast does not depend on any activity
                // still being alive.
                Toast.makeText(EmuApplication.instance, text, duration).show();
            }
        });
    }
}
