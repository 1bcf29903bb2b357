/*
 * A GLSurfaceView renderer: onSurfaceCreated makes the texture, a plain OES filter and an
 * OES-then-sketch group, and hands a SurfaceTexture on that texture to the callback. setFrameIndex
 * marks a new image for onDrawFrame to latch, and both onSurfaceChanged and setVideoSize pass
 * sizes to the filters through sizeFilters. Each draw clears the screen and renders the texture
 * through the filter chosen by setFilterEnabled.
 */
package lib.media.app.render.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.gpu.base.BaseFilter;
import app.gpu.config.FilterConfig;
import app.gpu.factory.FilterFactory;
import app.gpu.group.FilterGroup;
import app.gpu.input.ExternalOesFilter;
import app.gpu.render.RenderContext;
import app.gpu.tools.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a video decoded into a SurfaceTexture (an external OES texture made on the GL thread and
 * handed out through SurfaceTextureCallback), plainly or, with the filter enabled, through the
 * sketch filter.
 */
public class GlRenderer implements GLSurfaceView.Renderer {

    public interface SurfaceTextureCallback {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);
    }

    /**
     * Must be set before onSurfaceCreated, the only place it is called.
     */
    private SurfaceTextureCallback callback;
    private SurfaceTexture surfaceTexture;
    private int texture;
    private ExternalOesFilter plain;
    private FilterGroup filtered;
    /**
     * The volatile fields may be written off the GL thread and are read by the next onDrawFrame.
     */
    private volatile boolean filterEnabled;
    private volatile int frameIndex;
    private int drawnIndex;
    private int videoWidth;
    private int videoHeight;
    private int surfaceWidth;
    private int surfaceHeight;

    public GlRenderer(Context context) {
        RenderContext.context = context.getApplicationContext();
    }

    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        this.callback = callback;
    }

    /** The video's size; GL thread. */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Before onSurfaceCreated the filters are null and this does nothing; onSurfaceChanged
        // applies the size later.
        sizeFilters();
    }

    /** The number of the newest decoded frame. */
    public void setFrameIndex(int index) {
        frameIndex = index;
    }

    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        // Bound only to set its parameters, then unbound.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        FormatUtils.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        plain = new ExternalOesFilter();
        List<BaseFilter> chain = new ArrayList<>();
        chain.add(new ExternalOesFilter());
        chain.add(FilterFactory.create(FilterConfig.SKETCH));
        filtered = new FilterGroup(chain);
        surfaceTexture = new SurfaceTexture(texture);
        if (callback != null) {
            callback.onSurfaceTextureCreated(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        sizeFilters();
    }

    private void sizeFilters() {
        if (plain == null) {
            return;
        }
        // Until the video size is known the surface size is used: video 0x0 on a 1920x1080 surface
        // gives input 1920x1080.
        int width = videoWidth > 0 ? videoWidth : surfaceWidth;
        int height = videoHeight > 0 ? videoHeight : surfaceHeight;
        plain.onInputSizeChanged(width, height);
        plain.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        filtered.onInputSizeChanged(width, height);
        // The group works at the video size and only its last draw is scaled to the surface: video
        // 1280x720 on a 2340x1080 surface filters at 1280x720.
        filtered.onOutputSizeChanged(width, height);
        filtered.setOutputSize(surfaceWidth, surfaceHeight);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }
        // Latches each new image once; draws without a new index reuse the last one.
        if (drawnIndex != frameIndex) {
            drawnIndex = frameIndex;
            surfaceTexture.updateTexImage();
        }
        // Targets the default framebuffer over the whole surface before clearing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (filterEnabled) {
            filtered.renderTexture(texture);
        } else {
            plain.renderTexture(texture);
        }
    }
}
