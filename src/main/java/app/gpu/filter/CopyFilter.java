/*
 * Copies a texture unchanged into the filter's output. The vertex stage transforms each position
 * by uMVPMatrix and forwards the first two texture-coordinate components, and the fragment stage
 * writes the sampled texel as it is.
 */
package app.gpu.filter;

import app.gpu.base.BaseFilter;

/**
 * desc   : 纹理copy 滤镜
 */
public class CopyFilter extends BaseFilter {
    /**
     * The default shaders leave colour untouched, so any change in the output comes only from the
     * MVP matrix and from the vertex and texture-coordinate buffers.
     */
    public CopyFilter() {
        this("uniform mat4 uMVPMatrix;                                           \nattribute vec4 aPosition;                                  \nattribute vec4 aCoordinate;                                \nvarying vec2 vCoordinate;                                  \nvoid main() {                                              \n    gl_Position = uMVPMatrix * aPosition;                  \n    vCoordinate =aCoordinate.xy;            \n}                                                          \n",
                "precision mediump float;                                           \nvarying vec2 vCoordinate;                                  \nuniform sampler2D uTexture;                                \nvoid main() {                                              \n    gl_FragColor = texture2D(uTexture, vCoordinate);       \n}                                                          \n");
    }

    public CopyFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

}
