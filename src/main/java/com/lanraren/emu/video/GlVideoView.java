/*
 * A GLSurfaceView that acts as a VideoSink. It forwards frame buffers and the video size to a
 * GlFrameRenderer and redraws only when asked, so each new buffer queues one render.
 */
package com.lanraren.emu.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

import com.lanraren.emu.output.VideoSink;

import java.nio.ByteBuffer;

public class GlVideoView extends GLSurfaceView implements VideoSink {

    protected GlFrameRenderer renderer = null;

    public GlVideoView(Context context) {
        super(context);
        init();
    }

    public GlVideoView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    protected void init(){
        setKeepScreenOn(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        renderer = new GlFrameRenderer();
        setRenderer(renderer);
        // GLSurfaceView only accepts a render mode after setRenderer has been called, so this
        // order is required.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void setDataByteBuffer(ByteBuffer buffer) {
        renderer.setDataByteBuffer(buffer);
        requestRender();
    }

    @Override
    public void setVideoSize(int width, int height) {
        renderer.setVideoSize(width,height);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onDestroy() {

    }
}
