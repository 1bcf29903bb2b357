package app.gpu.config;

/**
 * Filter categories: ColorIndex filters recolour a texture and can stand in an effect group.
 */
public enum ColorFormat {
    /**
     * The only category; getColorFormat returns it for every config.
     */
    ColorIndex
}
