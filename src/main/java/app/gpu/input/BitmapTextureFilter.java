/*
 * Uploads a Bitmap into a caller-supplied texture, draws it into this filter's framebuffer and
 * returns that framebuffer's texture. setBitmap only stores the image. Each render call binds the
 * given texture, re-uploads the stored bitmap into it, and draws it with the filter's program.
 * Because of this, the bitmap is sent to the GPU again on every call, and it must be set before
 * the first render.
 */
package app.gpu.input;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.gpu.base.BaseFilter;

import java.nio.FloatBuffer;

/**
 * desc   : 常规纹理的 BitmapTextureFilter
 */
public class BitmapTextureFilter extends BaseFilter {
    private Bitmap bitmap;

    public BitmapTextureFilter() {
        this("uniform mat4 uMVPMatrix;                                           \nattribute vec4 aPosition;                                  \nattribute vec4 aCoordinate;                                \nvarying vec2 vCoordinate;                                  \nvoid main() {                                              \n    gl_Position = uMVPMatrix * aPosition;                  \n    vCoordinate =aCoordinate.xy;            \n}                                                          \n",
                "precision mediump float;                                           \nvarying vec2 vCoordinate;                                  \nuniform sampler2D uTexture;                                \nvoid main() {                                              \n    gl_FragColor = texture2D(uTexture, vCoordinate);       \n}                                                          \n");
    }

    public BitmapTextureFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public int drawTexture(int textureId) {
        // Uses the filter's own vertex and texture-coordinate buffers; renderFrame accepts others
        // for a caller that needs a different quad.
        return renderFrame(textureId, vertexBuffer, textureBuffer);
    }

    public int renderFrame(int textureId, FloatBuffer vertexBuffer,FloatBuffer textureBuffer) {
        // A return of -1 signals that no framebuffer exists yet, and nothing is drawn.
        if (frameBuffers == null) return -1;
        // This draw uses the framebuffer's size rather than the output size.
        GLES20.glViewport(0, 0, frameWidth, frameHeight);

        //激活FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(program);

        applyMvpMatrix();

        setUniforms();

        //顶点缓冲传给程序
        vertexBuffer.position(0);
        // Two floats per vertex with stride 0 means the buffer must hold vertexCount tightly
        // packed x,y pairs, read from position 0.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        //纹理坐标缓冲传给程序
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The bind must come before the upload, because texImage2D writes into whichever texture
        // is bound to the active unit's target.
        GLES20.glBindTexture(getTextureTarget(), textureId);
        GLES20.glUniform1i(textureHandle, 0);

        //设置Bitmap显示
        GLUtils.texImage2D(getTextureTarget(), 0, bitmap, 0);

        onPreDrawArrays();
        // The strip draws vertexCount vertices, and the pre- and post-draw hooks run immediately
        // around it while the program and attributes are still bound.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        onPostDrawArrays();

        //解绑
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
        GLES20.glBindTexture(getTextureTarget(), 0);
        GLES20.glUseProgram(0);

        //解绑FBO,恢复原状态
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        //恢复原来的视口尺寸
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        // The returned ID is the framebuffer's texture, which a later pass can sample; textureId
        // only carries the uploaded bitmap.
        return frameTextures[0];
    }

    public void setBitmap(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
