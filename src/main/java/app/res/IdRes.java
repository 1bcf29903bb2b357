package app.res;

import com.valdelix.macrochip.utronix.fpv.R;

public final class IdRes {
    public static final int back_button = R.id.back_button;
    public static final int local_tab = R.id.local_tab;
    public static final int remote_tab = R.id.remote_tab;
    public static final int fragment_container = R.id.fragment_container;
    public static final int recycler_view = R.id.recycler_view;
    public static final int recyclerView = R.id.recycler_view;
    public static final int layout_empty = R.id.layout_empty;
    public static final int emptyView = R.id.layout_empty;
    public static final int iv_empty = R.id.iv_empty;
    public static final int emptyImage = R.id.iv_empty;
    public static final int imageId = R.id.image;
    public static final int checkBoxId = R.id.check_box;
    public static final int nameId = R.id.name;
    public static final int titleTextId = R.id.name;
    public static final int titleId = R.id.title;
    public static final int photo_pager = R.id.photo_pager;
    public static final int index_text = R.id.index_text;
    public static final int copy_button = R.id.copy_button;
    public static final int delete_button = R.id.delete_button;
    public static final int info_button = R.id.info_button;
    public static final int top_layout = R.id.top_layout;
    public static final int bottom_layout = R.id.bottom_layout;
    public static final int tv_progress = R.id.tv_progress;
    public static final int progress_bar = R.id.progress_bar;
    public static final int iv_loading = R.id.iv_loading;
    public static final int video_thumb = R.id.video_thumb;
    public static final int tab_strip = R.id.tab_strip;
    public static final int view_pager = R.id.view_pager;
    public static final int edit_button = R.id.edit_button;
    public static final int ftp_button = R.id.ftp_button;
    public static final int previewImageId = R.id.preview_image;
    public static final int previewButtonId = R.id.preview_button;
    public static final int btn_select_all = R.id.btn_select_all;
    public static final int btn_share = R.id.btn_share;
    public static final int btn_delete = R.id.btn_delete;
    public static final int tv_date = R.id.tv_date;
    public static final int layout_resolution = R.id.layout_resolution;
    public static final int tv_resolution = R.id.tv_resolution;
    public static final int layout_duration = R.id.layout_duration;
    public static final int tv_duration = R.id.tv_duration;
    public static final int tv_size = R.id.tv_size;
    public static final int tv_path = R.id.tv_path;
}
