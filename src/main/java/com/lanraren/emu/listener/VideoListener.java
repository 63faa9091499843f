/*
 * Two callbacks: one reports full and visible frame dimensions, the other delivers frame data as a
 * ByteBuffer.
 */
package com.lanraren.emu.listener;

import java.nio.ByteBuffer;

public interface VideoListener {
    void changeVideo(int width, int height, int visibleWidth, int visibleHeight);

    void dumpVideo(ByteBuffer data);
}
