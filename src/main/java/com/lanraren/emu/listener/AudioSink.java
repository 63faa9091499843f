/*
 * A callback that receives a byte array of audio samples together with an int size.
 */
package com.lanraren.emu.listener;

public interface AudioSink {
    void onAudioSamples(byte[] samples, int size);
}
