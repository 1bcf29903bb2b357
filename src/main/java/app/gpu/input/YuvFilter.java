/*
 * Renders one frame from a DataPacket into this filter's framebuffer, taking either three planar
 * YUV byte arrays or a Bitmap. For YUV, it uploads Y at full size and U and V at half width and
 * height into the caller's three textures on units 0, 1 and 2, and the fragment shader converts
 * them to RGB. For a Bitmap, only textures[0] is used and the shader samples it directly. The yuv
 * uniform selects the shader branch and is set in the same branch as the upload, so the two always
 * match. The result is the framebuffer's texture, or -1 before a framebuffer exists.
 */
package app.gpu.input;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.gpu.tools.FormatUtils;
import app.gpu.base.BaseFilter;

import com.valdelix.baselibrary.model.DataPacket;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class YuvFilter extends BaseFilter {
    /**
     * This is the full-range BT.601 conversion. With y at 0.5 and both chroma samples at 0.5, the
     * centred u and v are 0 and the pixel is grey 0.5. Raising v to 0.75 gives v = 0.25 and red
     * 0.5 + 1.402 * 0.25 = 0.85. Chroma is sampled at the same normalised coordinate as luma, so
     * the half-size planes stretch over the whole frame. GL_LUMINANCE copies each byte into r, g
     * and b, so .r reads it. Alpha is fixed at 1.0 in the YUV branch.
     */
    private final static String YUV_FRAGMENT_SHADER = "" +
            "precision mediump float;                                               \n" +
            "varying vec2 vCoordinate;                                      \n" +
            "uniform int yuv;                                               \n" +
            "uniform sampler2D uTexture;                                    \n" +
            "uniform sampler2D uTexture_u;                                  \n" +
            "uniform sampler2D uTexture_v;                                  \n" +
            "void main() {                                                  \n" +
            "     if(yuv==1){                                               \n" +
            "           float y,u,v;                                        \n" +
            "           y = texture2D(uTexture,vCoordinate).r;              \n" +
            "           u = texture2D(uTexture_u,vCoordinate).r- 0.5;       \n" +
            "           v = texture2D(uTexture_v,vCoordinate).r- 0.5;       \n" +
            "           vec3 rgb;                                           \n" +
            "           rgb.r = y + 1.402 * v;                              \n" +
            "           rgb.g = y -  0.34414 * u - 0.71414 * v;             \n" +
            "           rgb.b = y + 1.772 * u;                              \n" +
            "           gl_FragColor = vec4(rgb,1.0);                       \n" +
            "       } else {                                                \n" +
            "            gl_FragColor = texture2D(uTexture, vCoordinate);   \n" +
            "       }                                                       \n" +
            "}                                                              \n";

    /**
     * Location of the int flag that picks the YUV branch (1) or the direct sample (0).
     */
    private int yuvFlagLocation;

    /**
     * Sampler locations for the Y, U and V textures, in the same order as texture units 0, 1 and 2
     * in renderPacket.
     */
    private int[] textureHandles = new int[3];

    public YuvFilter() {
        this("uniform mat4 uMVPMatrix;                                           \nattribute vec4 aPosition;                                  \nattribute vec4 aCoordinate;                                \nvarying vec2 vCoordinate;                                  \nvoid main() {                                              \n    gl_Position = uMVPMatrix * aPosition;                  \n    vCoordinate =aCoordinate.xy;            \n}                                                          \n",
                YUV_FRAGMENT_SHADER);
    }

    public YuvFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        textureHandles[0] = GLES20.glGetUniformLocation(program, "uTexture");
        textureHandles[1] = GLES20.glGetUniformLocation(program, "uTexture_u");
        textureHandles[2] = GLES20.glGetUniformLocation(program, "uTexture_v");
        yuvFlagLocation = GLES20.glGetUniformLocation(program, "yuv");
    }

    public int drawPacket(DataPacket dataPacket, int[] textures) {
        // Uses the filter's own quad buffers. textures must hold three IDs for a YUV packet; one
        // is enough for a bitmap packet.
        return renderPacket(dataPacket,textures, vertexBuffer, textureBuffer);
    }

    /**
     * The Y upload expects width*height bytes, and each chroma plane expects (width/2)*(height/2)
     * bytes. Shorter arrays under-read the buffer. An unpack alignment of 1 reads rows of any
     * width tightly packed.
     */
    public int renderPacket(DataPacket dataPacket, int[] textures, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (frameBuffers == null)
            return -1;
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(program);

        applyMvpMatrix();

        setUniforms();

        //顶点缓冲传给程序
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        //纹理坐标缓冲传给程序
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        // Plane sizes come from the filter's width and height fields, not from the packet. For 640
        // by 480, Y is 640x480 and each chroma texture is 320x240; an odd width such as 641
        // truncates to 320.
        if (dataPacket.isYuv()) {
            //yuv数据格式
            // y数据
            GLES20.glUniform1i(yuvFlagLocation, 1);
            // Unpack alignment is context-wide state and is not reset here, so it stays at 1 for
            // every later upload in this context.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(getTextureTarget(), textures[0]);
            GLES20.glUniform1i(textureHandles[0], 0);

            // Each glTexImage2D call redefines level 0 of the bound texture on every frame, so the
            // plane sizes may change from one packet to the next.
            byte[] y = dataPacket.getY();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(y));
            FormatUtils.checkError("glTexImage2D");

            // u数据
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(getTextureTarget(), textures[1]);
            GLES20.glUniform1i(textureHandles[1], 1);

            byte[] u = dataPacket.getU();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width / 2, height / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(u));
            FormatUtils.checkError("glTexImage2D");

            // v数据
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(getTextureTarget(), textures[2]);
            GLES20.glUniform1i(textureHandles[2], 2);

            byte[] v = dataPacket.getV();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width / 2, height / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(v));
            FormatUtils.checkError("glTexImage2D");
        } else {
            //bitmap 数据格式
            GLES20.glUniform1i(yuvFlagLocation, 0);
            // Only unit 0 is used here; the yuv 0 branch never samples uTexture_u or uTexture_v.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(getTextureTarget(), textures[0]);
            GLES20.glUniform1i(textureHandles[0], 0);
            //设置Bitmap显示
            Bitmap bitmap = dataPacket.getBitmap();
            GLUtils.texImage2D(getTextureTarget(), 0, bitmap, 0);
        }
        onPreDrawArrays();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        onPostDrawArrays();
        //解绑
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);

        // All three units are unbound in both branches, so no plane stays bound once the call
        // returns. GL_TEXTURE2 is left as the active unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(getTextureTarget(), 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(getTextureTarget(), 0);

        GLES20.glUseProgram(0);

        //解绑FBO,恢复原状态
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        //恢复原来的视口尺寸
        GLES20.glViewport(0, 0, outputWidth, outputHeight);

        // The framebuffer's texture is returned after the viewport has been set back to the output
        // size.
        return frameTextures[0];
    }
}
