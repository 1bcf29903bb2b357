package lib.media.core;

import com.valdelix.macrochip.utronix.fpv.R;

public final class ViewIds {
    public static final int surfaceView = R.id.surface_view;
    public static final int backButton = R.id.back_button;
    public static final int filterButton = R.id.filter_button;
    public static final int shareButton = R.id.share_button;
    public static final int playButton = R.id.play_button;
    public static final int rewindButton = R.id.rewind_button;
    public static final int forwardButton = R.id.forward_button;
    public static final int titleText = R.id.title_text;
    public static final int currentTimeText = R.id.current_time_text;
    public static final int durationText = R.id.duration_text;
    public static final int seekBar = R.id.seek_bar;
    public static final int topBar = R.id.top_bar;
    public static final int bottomBar = R.id.bottom_bar;
}
