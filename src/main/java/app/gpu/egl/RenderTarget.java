package app.gpu.egl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An off-screen (pbuffer) surface of a RenderSession, read back as a Bitmap.
 */
public class RenderTarget {

    private final RenderSession session;
    private final EGLSurface surface;
    private final int width;
    private final int height;

    public RenderTarget(RenderSession session, int width, int height) {
        this.session = session;
        this.width = width;
        this.height = height;
        int[] attributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        // The config was chosen with the pbuffer bit, which this surface requires.
        surface = EGL14.eglCreatePbufferSurface(session.display, session.config, attributes, 0);
    }

    public void makeCurrent() {
        // Must be called on the reading thread before readBitmap, since glReadPixels reads the
        // current surface.
        EGL14.eglMakeCurrent(session.display, surface, surface, session.context);
    }

    /** The surface's pixels, in the rows' GL order (bottom first), which is upright for the filters' own coordinates. */
    public Bitmap readBitmap() {
        // Four bytes per RGBA pixel: 640 x 480 takes 1,228,800 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // RGBA bytes match ARGB_8888's in-memory order of R, G, B, A, so the pixels are copied as
        // they are.
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    public void release() {
        EGL14.eglDestroySurface(session.display, surface);
    }
}
