package base.library.res;

import com.valdelix.macrochip.utronix.fpv.R;

public final class Layouts {
    public static final int trim_view = R.layout.trim_view;
    public static final int vertical_trim_view = R.layout.trim_view;
    public static final int text_input_dialog = R.layout.text_input_dialog;
}
