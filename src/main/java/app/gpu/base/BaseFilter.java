package app.gpu.base;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gpu.tools.FormatUtils;
import app.gpu.tools.ScaleCenterMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A GLES 2 filter: one program (attributes aPosition and aCoordinate, uniforms uMVPMatrix and
 * uTexture) that draws a texture as a four-vertex triangle strip, with an optional framebuffer of
 * its own. Sizes: width x height is the input, outputWidth x outputHeight the display and
 * frameWidth x frameHeight the framebuffer. Every GL call must run on the GL thread.
 */
public class BaseFilter {

    /** The quad in GL order (TL, BL, TR, BR), with v = 0 at the bottom, as framebuffers hold images. */
    private static final float[] VERTICES = {-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f};
    /**
     * Paired vertex by vertex with VERTICES. The top-left corner samples (0, 1), so a framebuffer
     * texture is drawn without a flip.
     */
    private static final float[] TEXTURE = {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};

    protected int program;
    protected int positionHandle;
    protected int coordHandle;
    protected int mvpHandle;
    protected int textureHandle;
    protected float[] mvpMatrix = new float[16];
    protected FloatBuffer vertexBuffer = createBuffer(VERTICES);
    protected FloatBuffer textureBuffer = createBuffer(TEXTURE);
    /**
     * Four vertices make the quad as two triangles of a strip.
     */
    protected int vertexCount = 4;

    protected int[] frameBuffers;
    protected int[] frameTextures;
    protected int frameWidth;
    protected int frameHeight;

    protected int width;
    protected int height;
    protected int outputWidth;
    protected int outputHeight;

    private float scale = 1f;
    private float sizeX;
    private float sizeY;
    private final LinkedList<Runnable> pendingUniforms = new LinkedList<>();

    /** A filter with no program of its own, such as a group. */
    public BaseFilter() {
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        this();
        // Compiles and links at once, so a GL context must be current on the calling thread.
        program = createProgram(vertexShader, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "aCoordinate");
        mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
    }

    public static FloatBuffer createBuffer(float[] coords) {
        // Four bytes per float, so 8 floats take 32 bytes. The buffer is direct and in native
        // order because GL reads its memory as it is.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound so GL reads from the first coordinate.
        buffer.put(coords).position(0);
        return buffer;
    }

    private static int createProgram(String vertexShader, String fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        FormatUtils.checkError("glLinkProgram");
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        FormatUtils.checkError("glCompileShader");
        return shader;
    }

    public void onInit(int width, int height) {
        // Single filters allocate nothing at init; groups allocate their passes here.
    }

    public void onInputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Sets the fields only: no child filter and no framebuffer is touched here.
     */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getWidth() {
        return outputWidth;
    }

    public int getHeight() {
        return outputHeight;
    }

    /** Zooms the picture about the centre of the output. */
    public void setScale(ScaleCenterMode mode, float scale) {
        this.scale = scale;
    }

    /** The drawn size as fractions of the output; 0 keeps the whole output. */
    public void setSize(float x, float y) {
        sizeX = x;
        sizeY = y;
    }

    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /** Recomputes mvpMatrix from the scale and size. */
    public void applyMvpMatrix() {
        // Starting from identity keeps repeated calls from compounding.
        Matrix.setIdentityM(mvpMatrix, 0);
        // Clip-space origin is the output's centre, so the picture grows about it. Scale 1.5 with
        // size 0.5 x 0 gives factors 0.75 and 1.5. A size of 0 or less counts as 1.
        Matrix.scaleM(mvpMatrix, 0, scale * (sizeX > 0 ? sizeX : 1f), scale * (sizeY > 0 ? sizeY : 1f), 1f);
    }

    /**
     * Queued instead of set at once: the caller may be on any thread, and glUniform applies only
     * to the program in use. It runs at the next draw.
     */
    public void setUniformFloat(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    public void setUniformVec2(final int location, final float[] value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, value, 0);
            }
        });
    }

    private void runOnDraw(Runnable runnable) {
        // Other threads add while the GL thread drains, so both sides lock the same list.
        synchronized (pendingUniforms) {
            pendingUniforms.add(runnable);
        }
    }

    /** Sets the uniforms queued since the last draw; the program must be in use. */
    public void setUniforms() {
        synchronized (pendingUniforms) {
            while (!pendingUniforms.isEmpty()) {
                // Runs in the order queued, so a later value for the same location wins.
                pendingUniforms.removeFirst().run();
            }
        }
    }

    public void onPreDrawArrays() {
        // Hook for subclasses, before the strip is drawn.
    }

    public void onPostDrawArrays() {
        // Hook for subclasses, after the strip is drawn.
    }

    /** Draws the texture into the bound framebuffer; false when it has no program. */
    public boolean renderTexture(int texture) {
        return renderBuffers(texture, vertexBuffer, textureBuffer);
    }

    public boolean renderBuffers(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Program 0 means no program, as for a group or after destroy. Texture 0 still passes this
        // check.
        if (program == 0 || texture < 0) {
            return false;
        }
        GLES20.glUseProgram(program);
        // glUseProgram must come first, because the queued uniforms and the matrix go to the
        // program in use.
        applyMvpMatrix();
        setUniforms();
        // Rewound on every draw because the buffers may be shared and GL reads from the current
        // position.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), texture);
        // Sampler unit 0 matches GL_TEXTURE0, made active above.
        GLES20.glUniform1i(textureHandle, 0);
        onPreDrawArrays();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        onPostDrawArrays();
        // Unbinding leaves clean state for the next filter in a chain.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
        GLES20.glBindTexture(getTextureTarget(), 0);
        GLES20.glUseProgram(0);
        return true;
    }

    /** Gives the filter a framebuffer of width x height to draw into; a new size replaces the old one. */
    public void initFrameBuffer(int width, int height) {
        // At the same size the existing framebuffer is reused. At a new size it is released and
        // created again below.
        if (frameBuffers != null && (frameWidth != width || frameHeight != height)) {
            releaseBuffers();
        }
        if (frameBuffers == null) {
            frameWidth = width;
            frameHeight = height;
            frameBuffers = new int[1];
            frameTextures = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffers, 0);
            GLES20.glGenTextures(1, frameTextures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[0]);
            // Null data allocates storage for width x height RGBA without uploading anything.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            FormatUtils.setTextureParameters(GLES20.GL_TEXTURE_2D);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameTextures[0], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    public void releaseBuffers() {
        if (frameTextures != null) {
            GLES20.glDeleteTextures(1, frameTextures, 0);
            // Nulling the arrays makes a repeated call do nothing and lets initFrameBuffer
            // allocate again.
            frameTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    public void destroy() {
        releaseBuffers();
        // The check makes a second destroy a no-op, and renderBuffers returns false afterwards.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
