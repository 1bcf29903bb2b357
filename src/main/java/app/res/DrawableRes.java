package app.res;

import com.valdelix.macrochip.utronix.fpv.R;

public final class DrawableRes {
    public static final int ic_empty = R.drawable.ic_empty;
    public static final int ic_copy = R.drawable.ic_copy;
    public static final int ic_copied = R.drawable.ic_copied;
    public static final int videoPlaceholder = R.drawable.video_placeholder;
    public static final int placeholder = R.drawable.placeholder;
    public static final int ic_edit = R.drawable.ic_edit;
    public static final int ic_edit_selected = R.drawable.ic_edit_selected;
    public static final int ic_select_all_normal = R.drawable.ic_select_all_normal;
    public static final int ic_select_all_checked = R.drawable.ic_select_all_checked;
}
