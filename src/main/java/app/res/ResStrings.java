package app.res;

import com.valdelix.macrochip.utronix.fpv.R;

public final class ResStrings {
    public static final int progress_format = R.string.progress_format;
    public static final int tab_album = R.string.tab_album;
    public static final int tab_video = R.string.tab_video;
    public static final int ftp_connect_failed = R.string.ftp_connect_failed;
    public static final int no_selection = R.string.no_selection;
    public static final int delete_confirm = R.string.delete_confirm;
    public static final int cancel = R.string.cancel;
    public static final int confirm = R.string.confirm;
    public static final int strDelete = R.string.no_selection;
    public static final int strDeleteMessage = R.string.delete_confirm;
    public static final int strCancel = R.string.cancel;
    public static final int strDone = R.string.confirm;
    public static final int file_info = R.string.file_info;
    public static final int close = R.string.close;
}
