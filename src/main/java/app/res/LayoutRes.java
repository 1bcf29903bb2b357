package app.res;

import com.valdelix.macrochip.utronix.fpv.R;

public final class LayoutRes {
    public static final int activity_remote_media = R.layout.activity_remote_media;
    public static final int activity_remote_show_photo = R.layout.activity_remote_show_photo;
    public static final int activity_remote_show_video = R.layout.activity_remote_show_video;
    public static final int fragment_gallery = R.layout.fragment_gallery;
    public static final int photoFragment = R.layout.fragment_gallery;
    public static final int imageItemLayout = R.layout.item_image;
    public static final int videoItemLayout = R.layout.item_image;
    public static final int dialog_progress = R.layout.dialog_progress;
    public static final int toast_copy = R.layout.toast_copy;
}
