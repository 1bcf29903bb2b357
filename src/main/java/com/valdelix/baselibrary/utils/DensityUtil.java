/*
 * Converts dp to whole pixels by display density and sets views' enabled state and visibility; the
 * three varargs helpers share one private loop.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.view.View;

/**
 * Density conversion and view state helpers of the control screens.
 */
public class DensityUtil {

    /**
     * Adds 0.5 before the cast to round to nearest for positive results: 3 dp at density 1.5 gives
     * 4.5 + 0.5 = 5 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A disabled view is also dimmed, so that its state shows. */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static void setVisible(View view, boolean visible) {
        // Hidden means GONE, so the view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void showViews(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void hideViews(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void setInvisible(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }
}
