/*
 * Wraps a single filter in a list and keeps it in step with the group's settings. Size and scale
 * calls are cached in fields and forwarded to the filter at index 0. A filter swapped in through
 * setFilterKind is created fresh and then given the stored sizes, scale and size, so it renders
 * like the one it replaced. This class only ever reads or writes index 0.
 */
package app.gpu.group;

import app.gpu.tools.ScaleCenterMode;
import app.gpu.base.BaseFilter;
import app.gpu.base.FilterNode;
import app.gpu.config.ColorFormat;
import app.gpu.config.FilterConfig;
import app.gpu.factory.FilterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 包含 一个滤镜，默认使用 SOURCE
 */
public class FilterGroup extends FilterNode {
    private float sizeX;
    private float sizeY;

    private ScaleCenterMode scaleType = ScaleCenterMode.CENTER_VARIABLE;
    private float scaleValue = 1f;

    public FilterGroup() {
        this(createDefaultFilters());
    }

    public FilterGroup(FilterConfig config) {
        this(createFilters(config));
    }

    public FilterGroup(List<BaseFilter> filters) {
        // The caller's list itself is stored, not a copy, so later changes made to that list
        // through the caller's reference are seen by the group.
        this.filters = filters;
    }

    private static List<BaseFilter> createDefaultFilters() {
        List<BaseFilter> mergedFilters = new ArrayList<>();
        mergedFilters.add(0, FilterFactory.create(FilterConfig.SOURCE));
        return mergedFilters;
    }

    private static List<BaseFilter> createFilters(FilterConfig config) {
        List<BaseFilter> mergedFilters = new ArrayList<>();
        mergedFilters.add(0, FilterFactory.create(config));
        return mergedFilters;
    }

    private void replaceFilter(FilterConfig config) {
        if (filters != null) {
            // The old filter's destroy runs before its replacement is created. The new filter then
            // receives, in order, the size, the output size, the cached scale and the cached size.
            filters.get(0).destroy();
            filters.set(0, FilterFactory.create(config));
            filters.get(0).onOutputSizeChanged(width, height);
            filters.get(0).setOutputSize(outputWidth, outputHeight);
            filters.get(0).setScale(scaleType, scaleValue);
            filters.get(0).setSize(sizeX, sizeY);
        }
    }


    @Override
    public void setFilterKind(FilterConfig config) {
        ColorFormat colorFormat = FilterFactory.getColorFormat(config);
        // A config whose colour format is anything other than ColorIndex is ignored, and the
        // current filter stays in place.
        if (colorFormat == ColorFormat.ColorIndex) {
            replaceFilter(config);
        }
    }

    /**
     * 设置大小
     */
    @Override
    public void setSize(float x, float y) {
        sizeX = x;
        sizeY = y;
        if (filters != null) {
            filters.get(0).setSize(x, y);
        }
    }

    @Override
    public void setScale(ScaleCenterMode type, float value) {
        scaleType = type;
        scaleValue = value;
        if (filters != null) {
            filters.get(0).setScale(scaleType, scaleValue);
        }
    }

    @Override
    public FilterConfig getFilterKind() {
        // A null or empty list reports SOURCE, which matches what the no-argument constructor
        // installs.
        if (filters != null && filters.size() > 0) {
            return FilterFactory.getConfig(filters.get(0));
        }
        return FilterConfig.SOURCE;
    }


}
