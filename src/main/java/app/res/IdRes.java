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
    public static final int imageId = R.id.image;
    public static final int checkBoxId = R.id.check_box;
    public static final int photo_pager = R.id.photo_pager;
    public static final int index_text = R.id.index_text;
    public static final int copy_button = R.id.copy_button;
    public static final int delete_button = R.id.delete_button;
    public static final int top_layout = R.id.top_layout;
    public static final int bottom_layout = R.id.bottom_layout;
    public static final int tv_progress = R.id.tv_progress;
    public static final int progress_bar = R.id.progress_bar;
    public static final int iv_loading = R.id.iv_loading;
    public static final int video_thumb = R.id.video_thumb;
}
