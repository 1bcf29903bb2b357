package lib.media.core;

import com.valdelix.macrochip.utronix.fpv.R;

public final class DrawableRes {
    public static final int playIcon = R.drawable.ic_play;
    public static final int pauseIcon = R.drawable.ic_pause;
}
