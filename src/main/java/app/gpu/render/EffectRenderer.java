/*
 * Renders live video on a GLSurfaceView that draws only on request. pushFrame, from any thread,
 * keeps the newest packet and asks for a render. onDrawFrame, on the GL thread, picks SOURCE or
 * the 3D filter, resizes the filters when the packet or surface size changes, and draws the packet
 * through YuvFilter into a texture. It then draws that texture to the screen through the effect's
 * group. Fields written off the GL thread are volatile.
 */
package app.gpu.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.capture.ScreenshotManager;
import app.drone.camera.gpu.effect.DefaultEffect;
import app.gpu.base.BaseFilter;
import app.gpu.config.FilterConfig;
import app.gpu.group.FilterGroup;
import app.gpu.input.YuvFilter;
import app.gpu.tools.FormatUtils;
import app.gpu.tools.VertexCoords;

import com.valdelix.baselibrary.model.DataPacket;

import java.io.File;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the live video on a GLSurfaceView: each pushed frame (YUV planes or a bitmap) goes
 * through YuvFilter into a framebuffer, then through the effect onto the screen with the current
 * vertex and texture coordinates. Frames may be pushed from any thread; only the newest waits.
 */
public class EffectRenderer implements GLSurfaceView.Renderer {

    /**
     * getInstance is synchronized, so concurrent first calls get the same renderer.
     */
    private static EffectRenderer instance;

    private GLSurfaceView view;
    private DefaultEffect effect;
    private YuvFilter input;
    /**
     * Generated once per GL context in onSurfaceCreated and handed to input.drawPacket on every
     * frame.
     */
    private final int[] inputTextures = new int[3];
    /**
     * The packet size the filters were last set up for; 0 forces that setup on the next frame.
     */
    private int inputWidth;
    private int inputHeight;
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Never cleared after drawing, so any extra render request, such as from setOutputFile,
     * redraws the same frame.
     */
    private volatile DataPacket pending;
    private volatile boolean renderEnabled = true;
    private volatile boolean frozen;
    private volatile File outputFile;
    private volatile FloatBuffer vertexBuffer = BaseFilter.createBuffer(VertexCoords.vertexCoords);
    private volatile FloatBuffer textureBuffer = BaseFilter.createBuffer(VertexCoords.textureCoords);

    public static synchronized EffectRenderer getInstance() {
        if (instance == null) {
            instance = new EffectRenderer();
        }
        return instance;
    }

    /** Renders into the view (GLES 2, a frame each time one is pushed) through the effect. */
    public void attach(GLSurfaceView view, DefaultEffect effect) {
        RenderContext.context = view.getContext().getApplicationContext();
        this.effect = effect;
        this.view = view;
        // Must come before setRenderer, because GLSurfaceView refuses it afterwards.
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void release() {
        view = null;
        pending = null;
    }

    public void pushFrame(DataPacket packet) {
        // Read once into a local so a concurrent release cannot null it between the check and the
        // call.
        GLSurfaceView target = view;
        if (target != null && packet != null) {
            // Overwrites a packet not yet drawn, so a slow GL thread skips frames instead of
            // queuing them.
            pending = packet;
            target.requestRender();
        }
    }

    public void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    public void setTextureCoords(float[] coords) {
        // Replacing the whole buffer through a volatile field makes it visible to the next
        // onDrawFrame without locking.
        textureBuffer = BaseFilter.createBuffer(coords);
    }

    public void setVertexCoords(float[] coords) {
        vertexBuffer = BaseFilter.createBuffer(coords);
    }

    /** Saves the next drawn frame into the file (through ScreenshotManager.captureFrame). */
    public void setOutputFile(File file) {
        // Set before requesting a render, so the draw it triggers sees the file.
        outputFile = file;
        GLSurfaceView target = view;
        if (target != null) {
            target.requestRender();
        }
    }

    /** The 3D effect on or off. */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /** Whether an effect other than the plain picture is on. */
    public boolean isRendering() {
        return frozen;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs for each new GL context, for example after the surface is recreated, so every GL
        // object is built again here.
        input = new YuvFilter();
        GLES20.glGenTextures(3, inputTextures, 0);
        for (int texture : inputTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            FormatUtils.setTextureParameters(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        inputWidth = inputHeight = 0;
        if (effect != null) {
            // The group's filters belong to the lost context; after reset, getGroup builds new
            // ones on this thread.
            effect.reset();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // Zeroing the input size makes the next frame resize the filters to the new surface.
        inputWidth = inputHeight = 0;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        DataPacket packet = pending;
        // A zero-sized packet would give an empty framebuffer, and input or effect is null before
        // onSurfaceCreated or attach.
        if (!renderEnabled || packet == null || packet.getWidth() == 0 || packet.getHeight() == 0
                || input == null || effect == null) {
            return;
        }
        FilterGroup group = effect.getGroup();
        FilterConfig kind = frozen ? DefaultEffect.EFFECT_3D : FilterConfig.SOURCE;
        // The group is told only when the kind changes.
        if (group.getFilterKind() != kind) {
            group.setFilterKind(kind);
        }
        // For example, a 1280x720 packet on a 1080x1920 surface gives YuvFilter a 1280x720
        // framebuffer and a 1080x1920 output, and gives the group a 1280x720 input shown at
        // 1080x1920.
        if (packet.getWidth() != inputWidth || packet.getHeight() != inputHeight) {
            inputWidth = packet.getWidth();
            inputHeight = packet.getHeight();
            input.onInputSizeChanged(inputWidth, inputHeight);
            input.initFrameBuffer(inputWidth, inputHeight);
            input.onOutputSizeChanged(surfaceWidth, surfaceHeight);
            group.onInputSizeChanged(inputWidth, inputHeight);
            group.onOutputSizeChanged(inputWidth, inputHeight);
            group.setOutputSize(surfaceWidth, surfaceHeight);
        }
        int texture = input.drawPacket(packet, inputTextures);
        // Rebinds the screen framebuffer and the full-surface viewport, because the input pass may
        // have left its own framebuffer and size bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Each volatile buffer is read once, so a concurrent setVertexCoords takes effect on the
        // next frame.
        group.renderBuffers(texture, vertexBuffer, textureBuffer);

        File file = outputFile;
        if (file != null) {
            // Cleared before capturing, so one setOutputFile gives one capture; the capture reads
            // the frame just drawn, before the view swaps buffers.
            outputFile = null;
            ScreenshotManager.getInstance().captureFrame(file, surfaceWidth, surfaceHeight);
        }
    }
}
