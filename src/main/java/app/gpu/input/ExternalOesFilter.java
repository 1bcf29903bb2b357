/*
 * Draws an external OES texture, the kind a SurfaceTexture fills, through the shared MVP
 * pass-through vertex shader. The fragment shader declares a samplerExternalOES, and
 * getTextureTarget reports GL_TEXTURE_EXTERNAL_OES, so the base class binds the input to the
 * target that sampler reads. The shader and the target must be changed together.
 */
package app.gpu.input;

import android.opengl.GLES11Ext;

import app.gpu.base.BaseFilter;
import app.gpu.tools.VertexCoords;

public class ExternalOesFilter extends BaseFilter {

    private static final String FRAGMENT_SHADER_EXTEND = "" +
            "#extension GL_OES_EGL_image_external : require                     \n" +
            "precision mediump float;                                           \n" +
            "varying vec2 vCoordinate;                                  \n" +
            "uniform samplerExternalOES uTexture;                                \n" +
            "void main() {                                              \n" +
            "    gl_FragColor = texture2D(uTexture, vCoordinate);       \n" +
            "}                                                          \n";


    public ExternalOesFilter() {
        this("uniform mat4 uMVPMatrix;                                           \nattribute vec4 aPosition;                                  \nattribute vec4 aCoordinate;                                \nvarying vec2 vCoordinate;                                  \nvoid main() {                                              \n    gl_Position = uMVPMatrix * aPosition;                  \n    vCoordinate =aCoordinate.xy;            \n}                                                          \n",
                FRAGMENT_SHADER_EXTEND);
    }

    public ExternalOesFilter(String vertexShader, String fragmentShader) {
        // This runs after super, so it overrides whatever textureBuffer the base constructor set.
        super(vertexShader, fragmentShader);
        // A SurfaceTexture holds its frames bottom row first: v = 0 is the top of the picture.
        textureBuffer = createBuffer(VertexCoords.textureCoords);
    }

    /**
     * The base class reads this value wherever it binds the input texture, so the OES texture
     * lands on the target that samplerExternalOES samples from.
     */
    @Override
    public int getTextureTarget() {
        // 这里使用扩展，所以是 GLES11Ext.GL_TEXTURE_EXTERNAL_OES
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
