/*
 * Samples each pixel with its eight neighbours for a fragment shader supplied by the caller. The
 * shared vertex shader offsets the texture coordinate by one step of texelWidth and texelHeight in
 * each direction, and setScale derives those steps from a scale and the filter size.
 */
package app.gpu.filter2;

import android.opengl.GLES20;

import app.gpu.base.BaseFilter;

/**
 * 类说明：按相邻像素采样的滤镜
 */
public class NeighborhoodFilter extends BaseFilter {
	/**
	 * Stays false in this class, so every output-size change recomputes the steps.
	 */
	private boolean sizeKnown = false;
	private float scale = 1.f;

	private int texelWidthLocation;
	private int texelHeightLocation;

	private float widthScale;
	private float heightScale;

	public NeighborhoodFilter(String shader) {
		// The caller's fragment shader receives vCoordinate plus the eight neighbour coordinates
		// declared as varyings here.
		super("uniform mat4 uMVPMatrix;\nattribute vec4 aPosition;\nattribute vec4 aCoordinate;\n\nuniform highp float texelWidth; \nuniform highp float texelHeight; \n\nvarying vec2 vCoordinate;\nvarying vec2 leftTextureCoordinate;\nvarying vec2 rightTextureCoordinate;\n\nvarying vec2 topTextureCoordinate;\nvarying vec2 topLeftTextureCoordinate;\nvarying vec2 topRightTextureCoordinate;\n\nvarying vec2 bottomTextureCoordinate;\nvarying vec2 bottomLeftTextureCoordinate;\nvarying vec2 bottomRightTextureCoordinate;\n\nvoid main()\n{\n    gl_Position = uMVPMatrix * aPosition;\n\n    vec2 widthStep = vec2(texelWidth, 0.0);\n    vec2 heightStep = vec2(0.0, texelHeight);\n    vec2 widthHeightStep = vec2(texelWidth, texelHeight);\n    vec2 widthNegativeHeightStep = vec2(texelWidth, -texelHeight);\n\n    vCoordinate = aCoordinate.xy;\n    leftTextureCoordinate = aCoordinate.xy - widthStep;\n    rightTextureCoordinate = aCoordinate.xy + widthStep;\n\n    topTextureCoordinate = aCoordinate.xy - heightStep;\n    topLeftTextureCoordinate = aCoordinate.xy - widthHeightStep;\n    topRightTextureCoordinate = aCoordinate.xy + widthNegativeHeightStep;\n\n    bottomTextureCoordinate = aCoordinate.xy + heightStep;\n    bottomLeftTextureCoordinate = aCoordinate.xy - widthNegativeHeightStep;\n    bottomRightTextureCoordinate = aCoordinate.xy + widthHeightStep;\n}",
				shader);
		texelWidthLocation = GLES20.glGetUniformLocation(program, "texelWidth");
		texelHeightLocation = GLES20.glGetUniformLocation(program, "texelHeight");
		// The step uniforms are pushed only if a nonzero width step is already set; otherwise they
		// wait for setScale.
		if (widthScale != 0f) {
			updateUniforms();
		}
	}

	private void updateUniforms() {
		setUniformFloat(texelWidthLocation, widthScale);
		setUniformFloat(texelHeightLocation, heightScale);
	}

	public void setScale(float scale) {
		this.scale = scale;
		// Converts pixels to normalized texture units; for example, scale 1 and width 720 give a
		// step of 1/720, about 0.00139, which is one texel.
		widthScale = scale / getWidth();
		heightScale = scale / getHeight();
		updateUniforms();
	}

	@Override
	public void onOutputSizeChanged(int outputWidth, int outputHeight) {
		super.onOutputSizeChanged(outputWidth, outputHeight);
		if(!sizeKnown) {
			// Reuses the stored scale, so a custom setScale value survives resizes and is turned
			// into new steps for the new size.
			setScale(scale);
		}
	}

}
