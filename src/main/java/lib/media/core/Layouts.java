package lib.media.core;

import com.valdelix.macrochip.utronix.fpv.R;

public final class Layouts {
    public static final int activityVideoPlayFilter = R.layout.activity_video_play_filter;
}
