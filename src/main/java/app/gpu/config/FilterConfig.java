package app.gpu.config;

/**
 * The filters that FilterFactory builds: SOURCE draws the picture as it is.
 */
public enum FilterConfig {
    /**
     * Also the fallback: getConfig maps any filter it does not recognise here.
     */
    SOURCE,
    MIRROR,
    SKETCH
}
