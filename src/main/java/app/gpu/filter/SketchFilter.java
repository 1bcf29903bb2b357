/*
 * Turns a texture into a grey sketch-style image by comparing each fragment's luma with that of
 * the brightest colour in a 5 by 5 window around it. For example, a pixel with luma 0.3 next to a
 * bright texel whose maximum colour has luma 0.6 comes out 0.5, while a pixel that is its window's
 * brightest comes out 1.0, white. Flat areas therefore turn white, and dark strokes appear where a
 * pixel sits darker than a nearby bright one. The window's step comes from singleStepOffset, which
 * onOutputSizeChanged recomputes from each new output size.
 */
package app.gpu.filter;

import android.opengl.GLES20;

import app.gpu.base.BaseFilter;

public class SketchFilter extends BaseFilter {


    /**
     * The loop takes 25 samples, so threshold ends as the mean neighbourhood luma; contour = gray1
     * / gray2 lies in 0..1 and is 1 where the pixel is the local maximum, and in a black
     * neighbourhood (gray2 = 0, not divided by). Because alpha is max(1.0, ...), it is always 1, so
     * result equals contour and the strength uniform is not read.
     */
    private final static String SKETCH_FRAGMENT_SHADER = "" +
            "varying highp vec2 vCoordinate;                                  \n" +
            "precision mediump float;                                               \n" +
            "                                                                       \n" +
            "uniform sampler2D uTexture;                                        \n" +
            "uniform vec2 singleStepOffset;                                         \n" +
            "uniform float strength;                                                \n" +
            "                                                                       \n" +
            "const highp vec3 W = vec3(0.299,0.587,0.114);                          \n" +
            "                                                                       \n" +
            "void main()                                                            \n" +
            "{                                                                      \n" +
            "    float threshold = 0.0;                                             \n" +
            "    //pic1                                                             \n" +
            "    vec4 oralColor = texture2D(uTexture, vCoordinate);       \n" +
            "                                                                       \n" +
            "    //pic2                                                             \n" +
            "    vec3 maxValue = vec3(0.0, 0.0, 0.0);                               \n" +
            "                                                                       \n" +
            "    for(int i = -2; i<=2; i++)                                         \n" +
            "    {                                                                  \n" +
            "        for(int j = -2; j<=2; j++)                                     \n" +
            "        {                                                              \n" +
            "            vec4 tempColor = texture2D(uTexture,                   \n" +
            "                   vCoordinate + singleStepOffset * vec2(i, j)); \n" +
            "            maxValue.r = max(maxValue.r, tempColor.r);                 \n" +
            "            maxValue.g = max(maxValue.g, tempColor.g);                 \n" +
            "            maxValue.b = max(maxValue.b, tempColor.b);                 \n" +
            "            threshold += dot(tempColor.rgb, W);                        \n" +
            "        }                                                              \n" +
            "    }                                                                  \n" +
            "    //pic3                                                             \n" +
            "    float gray1 = dot(oralColor.rgb, W);                               \n" +
            "                                                                       \n" +
            "    //pic4                                                             \n" +
            "    float gray2 = dot(maxValue, W);                                    \n" +
            "                                                                       \n" +
            "    //pic5                                                             \n" +
            "    float contour = gray2 > 0.0 ? gray1 / gray2 : 1.0;                 \n" +
            "                                                                       \n" +
            "    threshold = threshold / 25.;                                       \n" +
            "    float alpha = max(1.0,gray1>threshold?1.0:(gray1/threshold));      \n" +
            "                                                                       \n" +
            "    float result = contour * alpha + (1.0-alpha)*gray1;                \n" +
            "                                                                       \n" +
            "    gl_FragColor = vec4(vec3(result,result,result), oralColor.w);      \n" +
            "}                                                                      ";


    /**
     * Java runs field initialisers after the BaseFilter constructor returns, so these lookups see
     * the program as that constructor left it. A name that is not active in the linked program
     * yields -1, and GL ignores uniform writes to location -1.
     */
    private int singleStepOffsetLocation = GLES20.glGetUniformLocation(program, "singleStepOffset");
    /**
     * The default shader never reads strength, so a GLSL compiler may treat that uniform as
     * inactive and return -1 here; writes from setStrength then have no effect.
     */
    private int strengthLocation = GLES20.glGetUniformLocation(program, "strength");
    private float strength;

    public SketchFilter() {
        this("uniform mat4 uMVPMatrix;                                           \nattribute vec4 aPosition;                                  \nattribute vec4 aCoordinate;                                \nvarying vec2 vCoordinate;                                  \nvoid main() {                                              \n    gl_Position = uMVPMatrix * aPosition;                  \n    vCoordinate =aCoordinate.xy;            \n}                                                          \n",
                SKETCH_FRAGMENT_SHADER);
    }

    public SketchFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Starts each instance at 0.5. This runs after the field initialisers, so strengthLocation
        // has already been resolved when setStrength uses it.
        setStrength(0.5f);
    }


    /**
     * Converts the output size into one pixel in texture coordinates. For 720 by 1280 this gives
     * about (0.00139, 0.00078), so i and j from -2 to 2 step across five whole pixels each way.
     * Until this runs, the uniform keeps GL's initial zero and all 25 samples read the centre
     * texel. A zero dimension gives an infinite component under float division.
     */
    private void updateSingleStepOffset(float width, float height) {
        setUniformVec2(singleStepOffsetLocation, new float[]{1.0f / width, 1.0f / height});
    }

    /**
     * 设置强度
     */
    public void setStrength(float strength) {
        this.strength = strength;
        setUniformFloat(strengthLocation, strength);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // The base class handles the size change first, and then the step offset is derived from
        // the same width and height.
        super.onOutputSizeChanged(width, height);
        updateSingleStepOffset(width, height);
    }
}
