package app.gpu.tools;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.valdelix.baselibrary.utils.DebugLog;

/**
 * GL helpers: error checks and textures.
 */
public class FormatUtils {

    /** Logs every GL error pending after the named operation. */
    public static void checkError(String op) {
        // GL keeps one flag per kind of error and glGetError clears one per call, so the loop
        // drains them all. Needs a current GL context on this thread.
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            DebugLog.error(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** Linear filtering, edges clamped: what non-power-of-two textures need. */
    public static void setTextureParameters(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** A new 2D texture holding the bitmap. */
    public static int loadTexture(Bitmap bitmap) {
        // The caller owns the texture name and frees it with glDeleteTextures.
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        // The pixels are copied to GL, so the bitmap may be recycled after this.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbound so later texture calls can't change this texture by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture[0];
    }
}
