/*
 * Stand-in for ijkplayer's IjkMediaPlayer (native RTSP player, not served): the start-up calls
 * that load its native libraries. The stand-in player (VideoPlayerView) uses
 * android.media.MediaPlayer, so there is nothing to load.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    private static boolean loaded;

    /** A null loader picks the default one. */
    public static void loadLibrariesOnce(Object libLoader) {
        loaded = true;
    }

    public static void native_profileBegin(String libName) {
        loaded = true;
    }
}
