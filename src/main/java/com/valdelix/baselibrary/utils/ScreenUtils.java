package com.valdelix.baselibrary.utils;

import android.content.Context;

/**
 * Screen size in pixels, read at each call so that it follows rotation.
 */
public class ScreenUtils {

    /** The decor view's system UI flags, kept by PreviewActivity. */
    public static int systemUiVisibility;

    /**
     * These are the pixels of the current configuration, so width and height swap when the screen
     * rotates.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
