/*
 * Stand-in for the customised ijkplayer's player options (not served): named settings for a
 * player. The stand-in player has no use for them, so they are not kept.
 */
package player.ijk.media.video.widget;

public class PlayerOptions {

    public static PlayerOptions create() {
        return new PlayerOptions();
    }

    public PlayerOptions setLong(String name, long value) {
        return this;
    }

    public PlayerOptions setString(String name, String value) {
        return this;
    }
}
