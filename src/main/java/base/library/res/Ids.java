package base.library.res;

import com.valdelix.macrochip.utronix.fpv.R;

public final class Ids {
    public static final int trim_decrease = R.id.trim_decrease;
    public static final int trim_increase = R.id.trim_increase;
    public static final int trim_track = R.id.trim_track;
    public static final int trim_thumb = R.id.trim_thumb;
    public static final int vertical_trim_decrease = R.id.trim_decrease;
    public static final int vertical_trim_increase = R.id.trim_increase;
    public static final int dialog_input = R.id.dialog_input;
    public static final int dialog_cancel = R.id.dialog_cancel;
    public static final int dialog_confirm = R.id.dialog_confirm;
}
