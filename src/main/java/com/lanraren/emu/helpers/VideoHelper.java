/*
 * Fans emulator video events out to FBAApp and to registered listeners. changeVideo records the
 * size, notifies FBAApp and each listener, then starts a background thread running
 * Emulator.runVideoT if none is held. dumpVideo passes each frame along the same way. The
 * synchronized add and remove methods lock INSTANCE, the same monitor both dispatchers hold, so
 * the list does not change mid-dispatch.
 */
package com.lanraren.emu.helpers;

import android.graphics.Bitmap;

import com.lanraren.emu.Emulator;
import com.lanraren.emu.FBAApp;
import com.lanraren.emu.listener.VideoListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoHelper {
    public static final VideoHelper INSTANCE = new VideoHelper();

    private int videoWidth;
    private int videoHeight;

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Both dispatchers walk this list from the end, so removing a null or throwing listener at
     * index i leaves the indices still to visit valid.
     */
    private List<VideoListener> listeners = new ArrayList<>();

    /**
     * Skips duplicates, so each listener gets one call per event.
     */
    public synchronized void addListener(VideoListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(VideoListener listener) {
        listeners.remove(listener);
    }

    static void dumpVideo(ByteBuffer pixel) {
        synchronized (INSTANCE) {
            try {
                FBAApp.instance.dumpVideo(pixel);
                if (INSTANCE.listeners != null) {
                    for (int i = INSTANCE.listeners.size() - 1; i >= 0; i--) {
                        VideoListener listener = INSTANCE.listeners.get(i);
                        if (listener == null) {
                            INSTANCE.listeners.remove(i);
                            continue;
                        }
                        try {
                            listener.dumpVideo(pixel);
                        } catch (Exception e) {
                            INSTANCE.listeners.remove(i);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While this is non-null, later changeVideo calls start no second thread.
     */
    private static Thread nativeThread = null;

    public static void changeVideo(int width, int height, int visibleWidth, int visibleHeight) {
        INSTANCE.videoWidth = width;
        INSTANCE.videoHeight = height;
        synchronized (INSTANCE) {
            FBAApp.instance.setVideoSize(width, height);
            if (INSTANCE.listeners != null) {
                for (int i = INSTANCE.listeners.size() - 1; i >= 0; i--) {
                    VideoListener listener = INSTANCE.listeners.get(i);
                    if (listener == null) {
                        INSTANCE.listeners.remove(i);
                        continue;
                    }
                    try {
                        listener.changeVideo(width, height, visibleWidth, visibleHeight);
                    } catch (Exception e) {
                        INSTANCE.listeners.remove(i);
                    }
                }
            }
        }
        startVideoThread();
    }

    private static void startVideoThread() {
        if (nativeThread == null) {
            nativeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Emulator.setIntSetting(22, 1);
                    Emulator.runVideoT();
                }
            }, "startNativeVideoThread");
            nativeThread.start();
        }
    }

    /**
     * interrupt only sets the thread's flag; clearing the reference lets the next changeVideo
     * start a new thread.
     */
    public static void destroy() {
        try {
            if (nativeThread != null) {
                nativeThread.interrupt();
            }
            nativeThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns null, so callers must handle a missing bitmap.
     */
    public static Bitmap getFrameBitmap() {
        return null;
    }
}
