/*
 * Stand-in for the customised ijkplayer's player options (not served): named settings that the
 * stand-in player keeps; android.media.MediaPlayer has no use for them.
 */
package player.ijk.media.video.widget;

import java.util.HashMap;
import java.util.Map;

public class PlayerOptions {

    final Map<String, Object> values = new HashMap<>();

    public static PlayerOptions create() {
        return new PlayerOptions();
    }

    public PlayerOptions setLong(String name, long value) {
        values.put(name, value);
        return this;
    }

    public PlayerOptions setString(String name, String value) {
        values.put(name, value);
        return this;
    }
}
