/*
 * Plays the emulator's 16-bit PCM audio through one static AudioTrack and also passes each chunk
 * to registered AudioSink listeners. Every chunk enters through dumpAudio. Listeners are called
 * first, under the INSTANCE lock. Then the chunk is either written straight to the track or, when
 * threadedOutput is set, handed to AudioWriteThread, which copies it and writes it on its own
 * thread. openAudio replaces any existing track, while closeAudio, pause and resume all accept a
 * null track.
 */
package com.lanraren.emu.helpers;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.lanraren.emu.FBAApp;
import com.lanraren.emu.listener.AudioSink;

import java.util.ArrayList;
import java.util.List;

public class AudioHelper {

    public static final AudioHelper INSTANCE = new AudioHelper();

    /**
     * Fetched when the class loads, so FBAApp.instance must already exist the first time this
     * class is touched.
     */
    static AudioManager audioManager = (AudioManager)FBAApp.instance.getSystemService(Context.AUDIO_SERVICE);

    private static AudioTrack audioTrack;
    private static boolean threadedOutput = false;
    private static AudioWriteThread writerThread;

    private List<AudioSink> listeners = new ArrayList<AudioSink>();

    public synchronized void addListener(AudioSink listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(AudioSink listener) {
        listeners.remove(listener);
    }

    /**
     * Returns 2048 below API 17, or when the property is missing or unparsable, since
     * Integer.valueOf throws NumberFormatException and that is caught.
     */
    public static int getOutputFramesPerBuffer() {
        int frames = 2048;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                frames = Integer.valueOf(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
            }
        } catch (Throwable error) {
            frames = 2048;
        }
        return frames;
    }

    /**
     * Uses the same fallback scheme as the frames query, with 44100 Hz as the default rate.
     */
    public static int getOutputSampleRate() {
        int sampleRate = 44100;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                sampleRate = Integer.valueOf(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            }
        } catch (Throwable error) {
            sampleRate = 44100;
        }
        return sampleRate;
    }

    /**
     * Closes any earlier track before creating the new one, so only one track exists. The track's
     * buffer is the minimum size reported for this rate and channel layout.
     */
    public static void openAudio(int sampleRate, boolean stereo) {
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        if (!stereo)
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;

        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        closeAudio();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    public static void closeAudio() {

        try {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set to null even when stop or release throws, so dumpAudio stops writing to a broken
        // track.
        audioTrack = null;
    }

    /**
     * Walks listeners backwards so that removing index i does not skip the next one. A null
     * listener, or one that throws, is dropped for good. The lock is the same one used by
     * addListener and removeListener.
     */
    public static void dumpAudio(byte[] audioBuffer, int size) {
        synchronized (INSTANCE) {
            for(int i = INSTANCE.listeners.size() - 1; i >= 0; i--) {
                AudioSink listener = INSTANCE.listeners.get(i);
                if(listener == null) {
                    INSTANCE.listeners.remove(i);
                    continue;
                }
                try {
                    listener.onAudioSamples(audioBuffer, size);
                } catch (Exception ex) {
                    INSTANCE.listeners.remove(i);
                }
            }
        }

        // The track write happens outside the listener lock. With no open track, listeners still
        // receive samples.
        if (audioTrack != null) {
            if(threadedOutput) {
                ensureWriterThread();
                writerThread.write(audioBuffer, size);
            } else {
                audioTrack.write(audioBuffer, 0, size);
            }
        }
    }

    private static void ensureWriterThread() {
        if(writerThread == null) {
            writerThread = new AudioWriteThread();
        }
    }

    private static void releaseWriterThread() {
        if (writerThread != null) {
            writerThread.release();
            writerThread = null;
        }
    }

    public static void pause() {
        try {
            if (audioTrack != null) {
                audioTrack.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resume() {
        try {
            if (audioTrack != null) {
                audioTrack.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void onDestroy() {
        closeAudio();
        releaseWriterThread();
    }

    /**
     * A single-slot handoff: write copies the chunk into a fixed buffer and notifies, and run
     * wakes and writes the latest length bytes. The buffer holds 376320 / 32 = 11760 bytes, and a
     * longer chunk makes System.arraycopy throw.
     */
    public static class AudioWriteThread extends Thread {

        byte[] buffer = new byte[376320 / 32];
        int length = 0;
        boolean running = true;

        @Override
        public void run() {
            while(running) {
                synchronized (this) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if(audioTrack != null) {
                    audioTrack.write(buffer, 0, length);
                }
            }
        }

        public synchronized void write(byte[] data, int length) {
            System.arraycopy(data, 0, buffer, 0, length);
            this.length = length;
            notify();
        }

        /**
         * Closes the shared track, clears running, and interrupts the thread to break it out of
         * wait.
         */
        public void release() {
            closeAudio();
            running = false;
            try {
                interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
