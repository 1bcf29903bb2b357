package com.bravetra.view;

/**
 * Told of a two-finger rotation: the angle in degrees and the centre between the fingers.
 */
public interface RotateListener {
    /**
     * Angles come in degrees; convert them before passing to Math.sin or Math.cos.
     */
    void onRotate(float degrees, float centerX, float centerY);
}
