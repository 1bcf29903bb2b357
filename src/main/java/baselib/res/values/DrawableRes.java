package baselib.res.values;

import com.valdelix.macrochip.utronix.fpv.R;

public final class DrawableRes {
    public static final int indicatorSelected = R.drawable.indicator_selected;
    public static final int indicatorNormal = R.drawable.indicator_normal;
    public static final int trackBall = R.drawable.track_ball;
}
