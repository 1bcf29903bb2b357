/*
 * Display scale modes, each tied to an integer code. valueOf(int) turns a code back into a mode,
 * and getDefault picks a mode from the current video frame size held in PlayInfo.
 */
package com.valdelix.baselibrary.model;

import com.fh.lib.PlayInfo;

public enum ScreenScaleType {
    FULL(0),//全屏
    FULL_16_TO_9(5),//16比9
    FULL_4_TO_3(10),//4比3
    CUT_9_TO_16(14),//9比16裁切
    CUT_3_TO_4(15),//3比4裁切
    CUT_1_TO_1(20),//1比1裁切
    ;

    /**
     * 按视频的比例设定画面规则。
     */
    public static ScreenScaleType getDefault() {
        // Either side 0 means there is no frame size yet; returning here also avoids dividing by
        // zero below.
        if (PlayInfo.frameWidth == 0 || PlayInfo.frameHeight == 0)
            return FULL_16_TO_9;

        float ratio = ((float) PlayInfo.frameWidth) / ((float) PlayInfo.frameHeight);

        // Ratios within 0.2 of 1.77 (1.57 to 1.97) pick 16:9, and ratios within 0.2 of 1.33 (1.13
        // to 1.53) pick 4:3; the ranges do not overlap. For example, 1920x1080 gives 1.78 and
        // 16:9, 640x480 gives 1.33 and 4:3, and a square 1.0 falls through to 16:9.
        if (Math.abs(ratio - 1.77f) < 0.2) {
            return FULL_16_TO_9;
        } else if (Math.abs(ratio - 1.33f) < 0.2) {
            return FULL_4_TO_3;
        } else {
            return FULL_16_TO_9;
        }
    }

    public int getValue() {
        return value;
    }

    private final int value;

    ScreenScaleType(int value) {
        this.value = value;
    }

    /**
     * Overloads the generated valueOf(String). An unknown code returns null instead of throwing,
     * so callers must check.
     */
    public static ScreenScaleType valueOf(int value) {
        switch (value) {
            case 0:
                return ScreenScaleType.FULL;
            case 5:
                return ScreenScaleType.FULL_16_TO_9;
            case 10:
                return ScreenScaleType.FULL_4_TO_3;
            case 14:
                return ScreenScaleType.CUT_9_TO_16;
            case 15:
                return ScreenScaleType.CUT_3_TO_4;
            case 20:
                return ScreenScaleType.CUT_1_TO_1;
            default:
                return null;
        }
    }
}
