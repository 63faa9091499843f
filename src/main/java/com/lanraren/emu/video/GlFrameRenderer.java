/*
 * Draws emulator frames with OpenGL ES 1.x. Each draw uploads an RGB_565 buffer into one texture
 * and blits it with the OES draw-texture extension, scaled to keep its aspect ratio and centered.
 * The buffer and video size are set from outside and read on the GL thread in onDrawFrame. Nothing
 * is drawn until the view size, the video size and a buffer are all present.
 */
package com.lanraren.emu.video;

import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GlFrameRenderer implements GLSurfaceView.Renderer {

    /**
     * -1 means no texture exists yet; ensureTexture creates one lazily on the GL thread.
     */
    protected int textureId = -1;
    protected int offsetX = 0;
    protected int offsetY = 0;
    protected ByteBuffer frameBuffer = null;

    private int viewWidth;
    private int viewHeight;
    private int videoWidth;
    private int videoHeight;

    private boolean textureDirty;
    /**
     * Reused on every frame so no array is allocated per draw.
     */
    private final int[] cropRect = new int[4];

    /**
     * A null buffer is ignored, so the previous frame stays in use.
     */
    public void setDataByteBuffer(ByteBuffer buffer) {
        if (buffer == null) {
            return;
        }
        this.frameBuffer = buffer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_MULTISAMPLE);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, width, height, 0, -1, 1);
        gl.glFrontFace(GL10.GL_CCW);
        gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    private void deleteTexture(GL10 gl) {
        if (textureId != -1) {
            gl.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    public void releaseTexture(GL10 gl) {
        deleteTexture(gl);
    }

    /**
     * Creates the texture only once. Nearest filtering keeps emulated pixels sharp, and edge
     * clamping stops sampling past the border. The trailing glGetError clears any pending error
     * flag on each call.
     */
    protected void ensureTexture(GL10 gl) {
        if (gl != null) {
            if (textureId == -1) {
                int[] tex = new int[1];
                gl.glDeleteTextures(1, new int[]{textureId}, 0);
                gl.glGenTextures(1, tex, 0);
                int texture = tex[0];

                gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
                gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

                textureId = texture;
            }
            gl.glGetError();
        }
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // Returns before clearing, so the screen keeps its last contents until all sizes are
        // known.
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }

        if (frameBuffer == null) {
            return;
        }

        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        try {
            ensureTexture(gl);
        } catch (OutOfMemoryError e) {
            return;
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        frameBuffer.rewind();
        frameBuffer.order(ByteOrder.nativeOrder());
        // The whole frame is uploaded again each draw. With GL_UNSIGNED_SHORT_5_6_5 the buffer
        // needs two bytes per pixel, that is videoWidth × videoHeight × 2.
        gl.glTexImage2D(
                GL10.GL_TEXTURE_2D, 0,
                GL10.GL_RGB, videoWidth, videoHeight, 0,
                GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, frameBuffer);

        // Crop rectangle flipped vertically
        cropRect[0] = 0;
        // Starting at row videoHeight with a height of -videoHeight reads the texture bottom-up,
        // so the buffer's first row appears at the top of the screen.
        cropRect[1] = videoHeight;
        cropRect[2] = videoWidth;
        cropRect[3] = -videoHeight;

        int dstWidth;
        int dstHeight;
        int offsetX;
        int offsetY;
        // Fits whichever side is tighter. For a 320×240 video in a 1920×1080 view, the ratios are
        // 0.167 and 0.222, so it fits the height: 1080 × 320 / 240 = 1440 wide, offsetX = (1920 −
        // 1440) / 2 = 240. For the same video in a 1080×1920 view, it fits the width: 1080 × 240 /
        // 320 = 810 high, offsetY = 555.
        if ((videoWidth * 1.0f / viewWidth) <= (videoHeight * 1.0f / viewHeight)) {
            dstWidth = viewHeight * videoWidth / videoHeight;
            dstHeight = viewHeight;
            offsetX = (viewWidth - dstWidth) / 2;
            offsetY = 0;
        } else {
            dstWidth = viewWidth;
            dstHeight = viewWidth * videoHeight / videoWidth;
            offsetY = (viewHeight - dstHeight) / 2;
            offsetX = 0;
        }

        ((GL11) gl).glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
        ((GL11Ext) gl).glDrawTexiOES(offsetX, offsetY, 0, dstWidth, dstHeight);
    }

    /**
     * Until both values are nonzero, onDrawFrame draws nothing.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }
}
