package baselib.res.values;

import com.valdelix.macrochip.utronix.fpv.R;

public final class RockerAttrs {
    public static final int[] attrs = R.styleable.RockerView;
    public static final int background = R.styleable.RockerView_background;
    public static final int ball = R.styleable.RockerView_ball;
    public static final int ballSize = R.styleable.RockerView_ballSize;
}
