package app.res;

import com.valdelix.macrochip.utronix.fpv.R;

public final class DrawableRes {
    public static final int ic_empty = R.drawable.ic_empty;
    public static final int ic_copy = R.drawable.ic_copy;
    public static final int ic_copied = R.drawable.ic_copied;
    public static final int videoPlaceholder = R.drawable.video_placeholder;
}
