package app.gpu.config;

/**
 * Filter categories: ColorIndex filters recolour a texture and can stand in an effect group;
 * Input filters bring a picture into GL (planes, a bitmap, an external texture).
 */
public enum ColorFormat {
    ColorIndex,
    Input
}
