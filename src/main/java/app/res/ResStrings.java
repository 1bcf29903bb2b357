package app.res;

import com.valdelix.macrochip.utronix.fpv.R;

public final class ResStrings {
    public static final int progress_format = R.string.progress_format;
}
