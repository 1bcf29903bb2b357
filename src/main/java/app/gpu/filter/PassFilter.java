/*
 * Passes a texture through to the output with the same pair of shaders the copy filter uses:
 * positions are transformed by uMVPMatrix, and each fragment takes the texel at its interpolated
 * coordinate.
 */
package app.gpu.filter;

import app.gpu.base.BaseFilter;

public class PassFilter extends BaseFilter {

    public PassFilter() {
        this("uniform mat4 uMVPMatrix;                                           \nattribute vec4 aPosition;                                  \nattribute vec4 aCoordinate;                                \nvarying vec2 vCoordinate;                                  \nvoid main() {                                              \n    gl_Position = uMVPMatrix * aPosition;                  \n    vCoordinate =aCoordinate.xy;            \n}                                                          \n",
                "precision mediump float;                                           \nvarying vec2 vCoordinate;                                  \nuniform sampler2D uTexture;                                \nvoid main() {                                              \n    gl_FragColor = texture2D(uTexture, vCoordinate);       \n}                                                          \n");
    }

    /**
     * Accepts custom shader sources and hands them to the base constructor as given; the default
     * constructor supplies the pass-through pair.
     */
    public PassFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
