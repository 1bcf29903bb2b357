package com.valdelix.macrochip.mode;

/**
 * The voice commands that VoiceRecognizer hears.
 */
public enum VoiceEnum {
    /**
     * ordinal() and values() follow this order; add new commands at the end if ordinals are kept
     * anywhere.
     */
    FOR_WARD,
    BACK_WARD,
    LEFT,
    RIGHT,
    FLY,
    DOWN,
    STOP
}
