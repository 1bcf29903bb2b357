package app.base.library;

import com.valdelix.macrochip.utronix.fpv.R;

public final class Strings {
    public static final int delete_all_prompt = R.string.delete_all_prompt;
    public static final int cancel = R.string.cancel;
    public static final int confirm = R.string.confirm;
}
