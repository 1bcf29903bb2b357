package app.base.library;

import com.valdelix.macrochip.utronix.fpv.R;

public final class ViewIds {
    public static final int delete_all_button = R.id.delete_all_button;
    public static final int log_recycler_view = R.id.log_recycler_view;
    public static final int file_name_text = R.id.file_name_text;
    public static final int content_text = R.id.content_text;
    public static final int share_button = R.id.share_button;
}
