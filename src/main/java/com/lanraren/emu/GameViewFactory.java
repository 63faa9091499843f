/*
 * Picks the view that will display emulator frames, based on the device's reported OpenGL ES
 * support, and returns it as a VideoSink so callers never depend on which class was chosen.
 */
package com.lanraren.emu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.lanraren.emu.output.VideoSink;
import com.lanraren.emu.video.GlVideoView;
import com.lanraren.emu.video.SurfaceVideoView;

public class GameViewFactory {

    /**
     * 设备支持 OpenGL ES 时用 GlVideoView，否则用 SurfaceVideoView
     */
    public static VideoSink create(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x10000 means 1.0 and any device reporting ES 1.0 or later gets the GL
        // view.
        if (am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x10000) {
            return new GlVideoView(activity);
        }
        return new SurfaceVideoView(activity);
    }
}
