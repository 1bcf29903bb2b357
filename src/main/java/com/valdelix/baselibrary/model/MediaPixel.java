/*
 * Named resolution presets, plus a CUSTOM entry whose width and height are set at run time.
 */
package com.valdelix.baselibrary.model;

/**
 * 媒体画质枚举
 */

public enum MediaPixel {
    P_VGA,//VGA
    P_480,//480P
    P_720,//720P
    P_1080,//1080P
    P_2K,
    P_2K_2048,
    P_27K,
    P_4K,
    P_4K_4096_3072,
    P_4K_4096_2160,
    P_4K_4800_2700,
    P_4K_5184_3040,
    P_6K_6144_3456,
    CUSTOM, //自定义
    ;
    /**
     * Every constant has these fields, but only setCustom writes them, and only on CUSTOM, so on
     * other constants they stay 0. CUSTOM is one shared instance, so the latest setCustom call
     * wins for all users.
     */
    public int customWidth;
    public int customHeight;

    /**
     * 设置自定义分辨率.请在使用CUSTOM前使用。
     */
    public static MediaPixel setCustom(int w, int h) {
        MediaPixel.CUSTOM.customWidth = w;
        MediaPixel.CUSTOM.customHeight = h;
        return CUSTOM;
    }

    public int getCustomHeight() {
        return customHeight;
    }

    public int getCustomWidth() {
        return customWidth;
    }
}
