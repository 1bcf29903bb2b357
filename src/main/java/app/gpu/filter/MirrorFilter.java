/*
 * Redraws a texture so that every output column samples from the middle third of the source. The
 * fragment shader shifts horizontal coordinates that fall in the outer thirds into the middle
 * third before sampling. The vertex shader is the shared MVP pass-through.
 */
package app.gpu.filter;

import app.gpu.base.BaseFilter;

public class MirrorFilter extends BaseFilter {

    /**
     * The left third moves right by one third and the right third moves left by one third, so x =
     * 0.1 reads 0.433 and x = 0.9 reads 0.567. Values of x from 1/3 through 2/3 are sampled
     * unchanged, so the source's middle third appears three times side by side.
     */
    private static final String MIRROR_FRAGMENT_SHADER = "" +
            "precision mediump float;                                       \n" +
            "varying vec2 vCoordinate;                              \n" +
            "uniform sampler2D uTexture;                            \n" +
            "void main() {                                          \n" +
            "     vec2 uv = vCoordinate.xy;                         \n" +
            "if (uv.x >= 0.0 && uv.x < 1.0/3.0) {                   \n" +
            "            uv.x = uv.x + 1.0/3.0;                     \n" +
            "     } else if(uv.x >2.0/3.0){                         \n" +
            "uv.x = uv.x - 1.0/3.0;                                 \n" +
            "     }                                                 \n" +
            "    gl_FragColor = texture2D(uTexture, uv);            \n" +
            "}                                                      \n";

    public MirrorFilter() {
        this("uniform mat4 uMVPMatrix;                                           \nattribute vec4 aPosition;                                  \nattribute vec4 aCoordinate;                                \nvarying vec2 vCoordinate;                                  \nvoid main() {                                              \n    gl_Position = uMVPMatrix * aPosition;                  \n    vCoordinate =aCoordinate.xy;            \n}                                                          \n",
                MIRROR_FRAGMENT_SHADER);
    }

    public MirrorFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
