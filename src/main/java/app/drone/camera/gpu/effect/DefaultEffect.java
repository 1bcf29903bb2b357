package app.drone.camera.gpu.effect;

import app.gpu.config.FilterConfig;
import app.gpu.group.FilterGroup;

/**
 * The preview's effect: a FilterGroup that draws the picture as it is (SOURCE) or through the
 * 3D filter. It is made on the UI thread but builds its filters, which compile shaders, only when
 * the renderer asks for them on the GL thread.
 */
public class DefaultEffect {

    /**
     * EffectRenderer switches the group to this filter while frozen and back to SOURCE otherwise.
     */
    public static final FilterConfig EFFECT_3D = FilterConfig.MIRROR;

    private FilterGroup group;

    /** The filters; GL thread only. */
    public FilterGroup getGroup() {
        // The group is built lazily, so its GL work runs on the GL thread, and again after each
        // reset.
        if (group == null) {
            group = new FilterGroup();
        }
        return group;
    }

    /** Forgets the filters of a lost GL context, so that the next getGroup builds new ones. */
    public void reset() {
        group = null;
    }
}
