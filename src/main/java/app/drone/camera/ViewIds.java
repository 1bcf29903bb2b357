package app.drone.camera;

import com.valdelix.macrochip.utronix.fpv.R;

public final class ViewIds {
    public static final int captureProgress = R.id.capture_progress;
}
