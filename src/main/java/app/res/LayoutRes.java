package app.res;

import com.valdelix.macrochip.utronix.fpv.R;

public final class LayoutRes {
    public static final int activity_media = R.layout.activity_media;
    public static final int activity_remote_media = R.layout.activity_remote_media;
    public static final int activity_remote_show_photo = R.layout.activity_remote_show_photo;
    public static final int activity_remote_show_video = R.layout.activity_remote_show_video;
    public static final int activity_show_media = R.layout.activity_show_media;
    public static final int fragment_album = R.layout.fragment_album;
    public static final int videoFragment = R.layout.fragment_album;
    public static final int fragment_gallery = R.layout.fragment_album;
    public static final int photoFragment = R.layout.fragment_album;
    public static final int headerLayout = R.layout.item_header;
    public static final int photoLayout = R.layout.item_image;
    public static final int localPhotoLayout = R.layout.item_image;
    public static final int imageItemLayout = R.layout.item_image;
    public static final int videoItemLayout = R.layout.item_image;
    public static final int previewLayout = R.layout.item_preview;
    public static final int fragment_bottom_bar = R.layout.fragment_bottom_bar;
    public static final int dialog_progress = R.layout.dialog_progress;
    public static final int dialog_file_info = R.layout.dialog_file_info;
    public static final int toast_copy = R.layout.toast_copy;
}
