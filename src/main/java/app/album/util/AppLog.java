package app.album.util;

import android.util.Log;

/**
 * 应用日志工具类
 * 提供便捷的日志记录功能，支持不同级别的日志输出
 * 可通过开关控制日志是否启用
 */
public class AppLog {

    private static boolean enabled = true;

    /**
     * 记录调试级别日志
     * @param objects 要记录的日志内容
     */
    public static void logDebug(Object... objects) {
        logAllAtLevel(Log.DEBUG, objects);
    }

    private static void logAtLevel(int level, Object obj) {
        if (enabled) {
            // A null argument is logged as "[null]" instead of throwing.
            printLog(level, (obj != null) ? obj.toString() : "[null]");
        }
    }

    /**
     * 记录可变参数日志
     * @param level 日志级别
     * @param objects 要记录的日志内容
     */
    public static void logAllAtLevel(int level, Object... objects) {
        if (enabled) {
            StringBuilder list = null;
            for (Object object : objects) {
                if (null == list) {
                    list = new StringBuilder("[" + object + "]");
                } else {
                    list.append(" [").append(object).append("]");
                }
            }
            // With no arguments list stays null, so this line throws NullPointerException.
            printLog(level, list.toString());
        }
    }

    /**
     * 记录错误级别日志
     * @param object 错误信息
     */
    public static void logError(Object object) {
        logAtLevel(Log.ERROR, object);
    }

    /**
     * 记录信息级别日志
     * @param object 信息内容
     */
    public static void logInfo(Object object) {
        logAtLevel(Log.INFO, object);
    }

    /**
     * 记录可变参数信息级别日志
     * @param objects 要记录的日志内容
     */
    public static void logInfoArray(Object... objects) {
        logAllAtLevel(Log.INFO, objects);
    }

    /**
     * 记录可变参数信息级别日志，以列表形式显示
     * @param objects 要记录的日志内容
     */
    public static void logInfoList(Object... objects) {
        if (enabled) {
            StringBuilder list = null;
            for (Object object : objects) {
                if (null == list) {
                    list = new StringBuilder("[" + object + "]");
                } else {
                    list.append(" [").append(object).append("]");
                }
            }
            // Unlike the other methods, this one writes straight at INFO level without the caller
            // frame, so calling it has no stack depth rule to keep.
            Log.i("VisonLog", list.toString());
        }
    }

    /**
     * 打印日志的核心方法
     * @param level 日志级别
     * @param msg 日志消息内容
     */
    private static void printLog(int level, String msg) {
        // Index 3 skips printLog, logAtLevel or logAllAtLevel, and the public wrapper, which
        // leaves the caller's frame. A Throwable's trace starts at this method on the JVM and on
        // Android alike; Thread.getStackTrace starts with one or two frames of its own. Adding or
        // removing a wrapper layer shifts which frame is reported.
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[3];
        msg = "\n" + msg;
        switch (level) {
            case Log.DEBUG: {
                Log.d("VisonLog", stackTraceElement.toString() + msg);
                break;
            }
            case Log.WARN: {
                Log.w("VisonLog", stackTraceElement.toString() + msg);
                break;
            }
            case Log.ERROR: {
                Log.e("VisonLog", stackTraceElement.toString() + msg);
                break;
            }
            default: {
                Log.i("VisonLog", stackTraceElement.toString() + msg);
            }
        }
    }
}
