/*
 * A GLSurfaceView, built from a layout, that owns one GlRenderer and draws on an OpenGL ES 2.0
 * context only when a redraw is requested.
 */
package com.valdelix.baselibrary.egl.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import lib.media.app.render.gl.GlRenderer;

public class VideoSurfaceView extends GLSurfaceView {

    private GlRenderer renderer;

    private void init(Context context) {
        renderer = new GlRenderer(context);
        // The client version must be set before setRenderer, and the render mode only after it, so
        // these calls keep this order.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GlRenderer getSurfaceRenderer() {
        return renderer;
    }

}
