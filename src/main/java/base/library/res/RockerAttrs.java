package base.library.res;

import com.valdelix.macrochip.utronix.fpv.R;

public final class RockerAttrs {
    public static final int[] TrimView = R.styleable.TrimView;
    public static final int TrimView_max = R.styleable.TrimView_max;
    public static final int TrimView_thumb = R.styleable.TrimView_thumb;
    public static final int TrimView_track = R.styleable.TrimView_track;
    public static final int TrimView_decreaseIcon = R.styleable.TrimView_decreaseIcon;
    public static final int TrimView_increaseIcon = R.styleable.TrimView_increaseIcon;
    public static final int TrimView_buttonMargin = R.styleable.TrimView_buttonMargin;
    public static final int TrimView_buttonSize = R.styleable.TrimView_buttonSize;
    public static final int TrimView_trackSize = R.styleable.TrimView_trackSize;
    public static final int[] VerticalTrimView = R.styleable.TrimView;
    public static final int VerticalTrimView_max = R.styleable.TrimView_max;
    public static final int VerticalTrimView_thumb = R.styleable.TrimView_thumb;
    public static final int VerticalTrimView_track = R.styleable.TrimView_track;
    public static final int VerticalTrimView_decreaseIcon = R.styleable.TrimView_decreaseIcon;
    public static final int VerticalTrimView_increaseIcon = R.styleable.TrimView_increaseIcon;
    public static final int VerticalTrimView_buttonMargin = R.styleable.TrimView_buttonMargin;
    public static final int VerticalTrimView_buttonSize = R.styleable.TrimView_buttonSize;
    public static final int VerticalTrimView_trackSize = R.styleable.TrimView_trackSize;
}
