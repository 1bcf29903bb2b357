package app.drone.camera;

import com.valdelix.macrochip.utronix.fpv.R;

public final class Layouts {
    public static final int capturePreview = R.layout.capture_preview;
}
