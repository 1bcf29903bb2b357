package app.gpu.factory;

import app.gpu.base.BaseFilter;
import app.gpu.config.ColorFormat;
import app.gpu.config.FilterConfig;
import app.gpu.filter.CopyFilter;
import app.gpu.filter.MirrorFilter;
import app.gpu.filter.PassFilter;
import app.gpu.filter.SketchFilter;
import app.gpu.input.BitmapTextureFilter;
import app.gpu.input.ExternalOesFilter;
import app.gpu.input.YuvFilter;

/**
 * Builds the filter for a FilterConfig (on the GL thread: filters compile their shaders) and
 * tells the config and category of a filter.
 */
public class FilterFactory {

    public static BaseFilter create(FilterConfig config) {
        switch (config) {
            case COPY:
                return new CopyFilter();
            case MIRROR:
                return new MirrorFilter();
            case SKETCH:
                return new SketchFilter();
            case YUV:
                return new YuvFilter();
            case BITMAP:
                return new BitmapTextureFilter();
            case EXTERNAL_OES:
                return new ExternalOesFilter();
            default:
                return new PassFilter();
        }
    }

    public static ColorFormat getColorFormat(FilterConfig config) {
        switch (config) {
            case YUV:
            case BITMAP:
            case EXTERNAL_OES:
                return ColorFormat.Input;
            default:
                return ColorFormat.ColorIndex;
        }
    }

    public static FilterConfig getConfig(BaseFilter filter) {
        Class<?> type = filter.getClass();
        return type == CopyFilter.class ? FilterConfig.COPY
                : type == MirrorFilter.class ? FilterConfig.MIRROR
                : type == SketchFilter.class ? FilterConfig.SKETCH
                : type == YuvFilter.class ? FilterConfig.YUV
                : type == BitmapTextureFilter.class ? FilterConfig.BITMAP
                : type == ExternalOesFilter.class ? FilterConfig.EXTERNAL_OES
                : FilterConfig.SOURCE;
    }
}
