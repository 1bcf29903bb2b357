/*
 * Holds shared static settings read by the album screens, such as the album folder, the grid span
 * and the empty-state image. getInstance creates one instance on first call, and setLocale returns
 * it so calls can be chained.
 */
package app.model;

import android.graphics.Color;

import com.valdelix.macrochip.utronix.fpv.R;

import java.util.Locale;

public class AppConfig {
    public static AppConfig instance;
    public static Locale locale;
    public static int columnCount = 5;
    public static int headerTextColor = Color.WHITE;
    /**
     * Has no default value, so it must be set before either fragment scans, because both build a
     * File from it.
     */
    public static String albumPath;
    public static boolean verbose;
    public static boolean debugMode;
    /**
     * Also the number of columns in the album grid.
     */
    public static int headerSpan = 7;
    public static int placeholderRes = R.drawable.ic_empty;
    public static Class cameraClass;
    public static Class viewerClass;
    public static Class galleryClass;


    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public AppConfig setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

}
