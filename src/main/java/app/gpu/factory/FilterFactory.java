package app.gpu.factory;

import app.gpu.base.BaseFilter;
import app.gpu.config.ColorFormat;
import app.gpu.config.FilterConfig;
import app.gpu.filter.MirrorFilter;
import app.gpu.filter.PassFilter;
import app.gpu.filter.SketchFilter;

/**
 * Builds the filter for a FilterConfig (on the GL thread: filters compile their shaders) and
 * tells the config and category of a filter.
 */
public class FilterFactory {

    public static BaseFilter create(FilterConfig config) {
        switch (config) {
            case MIRROR:
                return new MirrorFilter();
            case SKETCH:
                return new SketchFilter();
            default:
                // SOURCE, and any config not listed, gets the pass-through filter.
                return new PassFilter();
        }
    }

    /** Every filter that the factory builds recolours a texture. */
    public static ColorFormat getColorFormat(FilterConfig config) {
        return ColorFormat.ColorIndex;
    }

    public static FilterConfig getConfig(BaseFilter filter) {
        Class<?> type = filter.getClass();
        // The class must match exactly: a subclass maps to SOURCE. For filters built by create,
        // create(getConfig(f)) gives the same kind back.
        return type == MirrorFilter.class ? FilterConfig.MIRROR
                : type == SketchFilter.class ? FilterConfig.SKETCH
                : FilterConfig.SOURCE;
    }
}
