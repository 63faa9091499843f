/*
 * Counts started activities across the whole app and reports the app-wide edges to FBAApp. The
 * count going from 0 to 1 calls onForeground, and the count returning to 0 calls onBackground.
 * Every other lifecycle callback is left empty.
 */
package com.lanraren.emu;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 数有几个界面在前台：全部退到后台时挂起模拟器，回到前台时恢复
 */
public class PrefsLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities that are started and not yet stopped; it must stay in step with the
     * paired start and stop callbacks.
     */
    private int startedCount;

    /**
     * prefs：应用的设置，模拟器启动时由 SettingsLifecycle 读取
     */
    public PrefsLifecycleCallbacks(SharedPreferences prefs) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the old value, so only the first start after a zero count fires
        // onForeground. When moving from activity A to B, B starts before A stops, so the count
        // goes 1, 2, 1 and neither edge fires.
        if (startedCount++ == 0) {
            FBAApp.instance.onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement tests the new value, so only the stop that brings the count back to zero
        // reports the background edge.
        if (--startedCount == 0) {
            FBAApp.instance.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
