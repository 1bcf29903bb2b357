package app.res;

import com.valdelix.macrochip.utronix.fpv.R;

public final class DrawableRes {
    public static final int ic_empty = R.drawable.ic_empty;
}
