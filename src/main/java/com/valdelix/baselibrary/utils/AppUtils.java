/*
 * Static helpers around one stored Application. init must run first, because every other method
 * except isChinese reads that field. init also records the screen size once. The package name,
 * version name and app label are looked up in the PackageManager on each call.
 */
package com.valdelix.baselibrary.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class AppUtils {
    private static Application application;
    /**
     * Pixel size of the display when init ran; it is not refreshed afterwards, for example on
     * rotation.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * 获得程序的包名
     */
    public static String getPackageName() {
        // Returns null when the lookup fails, since any exception is caught and only logged.
        String pkName = null;
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo
                    (application.getPackageName(), 0);
            pkName = info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkName;
    }

    public static Context getAppContext() {
        return application.getApplicationContext();
    }

    /**
     * 获取当前本地apk的版本号
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packInfo =
                    packageManager.getPackageInfo(application.getPackageName(), 0);
            versionName = packInfo.versionName;
            // A null or empty versionName comes back as an empty string, never null.
            if (!TextUtils.isEmpty(versionName) && versionName.length() > 0) return versionName;
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getAppName() {
        String appName = "";
        try {
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            // labelRes is 0 when the label is not a string resource; getString then throws, and
            // the catch leaves the name empty.
            int labelRes = packInfo.applicationInfo.labelRes;
            appName = application.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static void init(Application application) {
        AppUtils.application = application;
        DisplayMetrics metrics=application.getResources().getDisplayMetrics();
        screenWidth=metrics.widthPixels;
        screenHeight=metrics.heightPixels;
    }

    public static boolean isChinese() {
        // Matches any language code containing "zh", taken from the default locale at call time
        // rather than from ConfigureInfo.locale.
        String lang = Locale.getDefault().getLanguage();
        return lang.contains("zh");
    }

    public static boolean isDebuggable() {
        // True only when the FLAG_DEBUGGABLE bit of the application's flags is set.
        return application.getApplicationInfo() != null
                && (0 != (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }
}
