package app.base.library;

import com.valdelix.macrochip.utronix.fpv.R;

public final class Layouts {
    public static final int log_list = R.layout.log_list;
    public static final int log_list_item = R.layout.log_list_item;
    public static final int look_text = R.layout.look_text;
}
