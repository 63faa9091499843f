/*
 * The contract for frame displays: a view takes a frame buffer and a size, exposes its Android
 * View, and releases itself in onDestroy.
 */
package com.lanraren.emu.output;

import android.view.View;

import java.nio.ByteBuffer;

/**
 * 显示模拟器画面的视图
 */
public interface VideoSink {
    void setDataByteBuffer(ByteBuffer buffer);

    void setVideoSize(int width, int height);

    View getView();

    void onDestroy();
}
