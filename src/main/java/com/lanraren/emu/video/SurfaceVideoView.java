/*
 * Draws RGB_565 frames onto a SurfaceView's canvas from its own render thread. setDataByteBuffer
 * stores the buffer and wakes that thread through FRAME_LOCK. The thread copies the buffer into
 * frameBitmap, sized by setVideoSize, and works out a centered, aspect-preserving destination from
 * the view size recorded in onLayout. It then posts the canvas. The thread starts when the surface
 * is created and is stopped and joined on surface destruction or onDestroy.
 */
package com.lanraren.emu.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lanraren.emu.output.VideoSink;

import java.nio.ByteBuffer;

public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback, VideoSink {

    /**
     * Static, so the lock and its wake-ups are shared by every instance of this view.
     */
    private static final Object FRAME_LOCK = new Object();

    public ByteBuffer frameBuffer;

    private int videoWidth;
    private int videoHeight;
    private int viewWidth;
    private int viewHeight;

    /**
     * Replaced on each setVideoSize; copying into it needs a buffer of at least videoWidth ×
     * videoHeight × 2 bytes.
     */
    private Bitmap frameBitmap;

    private RenderThread renderThread = null;
    private SurfaceHolder surfaceHolder;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint paint;

    public SurfaceVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
        paint = new Paint();
        paint.setFilterBitmap(true);
    }

    private void startRenderThread() {
        if (renderThread == null) {
            renderThread = new RenderThread();
            // running is set before start so the loop is entered on its first check.
            renderThread.running = true;
            renderThread.start();
        }
    }

    /**
     * The interrupt breaks the thread out of wait, and join blocks the caller until the loop has
     * ended; any exception is swallowed.
     */
    public void stopRenderThread() {
        if (renderThread != null) {
            try {
                renderThread.running = false;
                renderThread.interrupt();
                renderThread.join();
            } catch (Exception e) {
            }
        }
        renderThread = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startRenderThread();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        onDestroy();
        surfaceHolder = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Keeps the view size for the render thread's scaling; this dstRect value is replaced on
        // every drawn frame.
        viewWidth = getWidth();
        viewHeight = getHeight();
        dstRect.set(0, 0, getWidth(), getHeight());
    }

    @Override
    public void setVideoSize(int width, int height) {
        frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        videoWidth = width;
        videoHeight = height;
        srcRect.set(0, 0, width, height);
    }

    /**
     * notify only wakes a thread that is already waiting. A frame that arrives mid-draw is not
     * queued; the next wake-up draws whatever buffer is current then.
     */
    @Override
    public void setDataByteBuffer(ByteBuffer buffer) {
        frameBuffer = buffer;
        synchronized (FRAME_LOCK) {
            try {
                FRAME_LOCK.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class RenderThread extends Thread {

        public volatile boolean running;

        @Override
        public void run() {
            while (running) {
                synchronized (FRAME_LOCK) {
                    try {
                        FRAME_LOCK.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Read once into a local because the UI thread can set the field to null during
                // destruction.
                SurfaceHolder holder = surfaceHolder;
                // Skips drawing and goes back to waiting until surface, bitmap, buffer and both
                // sizes are all available.
                if (holder == null
                        || frameBitmap == null
                        || frameBuffer == null
                        || viewWidth <= 0
                        || viewHeight <= 0
                        || videoWidth <=0
                        || videoHeight <=0) {
                    continue;
                }

                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    frameBuffer.rewind();
                    frameBitmap.copyPixelsFromBuffer(frameBuffer);

                    int dstWidth;
                    int dstHeight;
                    int offsetX = 0;
                    int offsetY = 0;
                    float widthRatio = videoWidth * 1.0f / viewWidth;
                    float heightRatio = videoHeight * 1.0f / viewHeight;
                    // Uses the same fit rule as the GL renderer. For example, 256×224 in a
                    // 1280×720 view gives ratios 0.2 and 0.311, so dstWidth = 720 × 256 / 224 =
                    // 822 (integer division) and offsetX = (1280 − 822) / 2 = 229.
                    if (widthRatio <= heightRatio) {
                        dstWidth = viewHeight * videoWidth / videoHeight;
                        dstHeight = viewHeight;
                        offsetX = (viewWidth - dstWidth) / 2;
                    } else {
                        dstWidth = viewWidth;
                        dstHeight = viewWidth * videoHeight / videoWidth;
                        offsetY = (viewHeight - dstHeight) / 2;
                    }
                    dstRect.set(offsetX, offsetY, offsetX + dstWidth, offsetY + dstHeight);
                    canvas.drawBitmap(frameBitmap, srcRect, dstRect, paint);

                    // A failed post is only printed, and the loop goes on waiting for the next
                    // frame.
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        stopRenderThread();
        surfaceHolder = null;
    }

    @Override
    public View getView() {
        return this;
    }
}
