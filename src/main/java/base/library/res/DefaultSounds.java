package base.library.res;

import com.valdelix.macrochip.utronix.fpv.R;

public final class DefaultSounds {
    public static final int soundId = R.raw.trim_click;
    public static final int limitSoundId = R.raw.trim_center;
}
