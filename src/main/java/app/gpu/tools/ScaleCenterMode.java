package app.gpu.tools;

/**
 * 缩放中心的变化方式
 */
public enum  ScaleCenterMode {
    /**
     * Keeps the scale center fixed while the scale changes.
     */
    CENTER_INVARIANT, //中心坐标不变
    /**
     * Lets the scale center coordinates move during scaling.
     */
    CENTER_VARIABLE   //中心坐标变化
}
