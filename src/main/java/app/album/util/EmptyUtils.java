package app.album.util;

import android.text.TextUtils;

/**
 * 空值检查工具类
 * 提供用于检查对象（如字符串和数组）是否为空的实用方法
 * 封装了Android SDK提供的TextUtils.isEmpty方法，并提供了对数组的空值检查
 */
public final class EmptyUtils {
    /**
     * 检查给定的字符串是否为空或null
     * 此方法封装android.text.TextUtils.isEmpty方法
     *
     * @param charSequence 要检查的字符序列
     * @return 如果字符序列为null或者长度为0，则返回true，否则返回false
     */
    public static boolean isEmpty(CharSequence charSequence) {
        return TextUtils.isEmpty(charSequence);
    }

    /**
     * 检查给定的数组是否为空
     *
     * @param data 要检查的数组
     * @param <T> 任意类型的数组
     * @return 如果数组为null或者长度为0，则返回true，否则返回false
     */
    public static <T> boolean isEmptyArray(T[] data) {
        // A null array counts as empty, so callers need no separate null check.
        return data == null || data.length == 0;
    }
}
