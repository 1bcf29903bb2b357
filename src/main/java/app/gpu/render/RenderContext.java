package app.gpu.render;

import android.content.Context;

/**
 * The application Context of the video views, set when a renderer attaches to a view.
 */
public class RenderContext {
    /**
     * Application Context, so holding it statically keeps no view or activity alive; null until a
     * renderer attaches.
     */
    public static Context context;
}
