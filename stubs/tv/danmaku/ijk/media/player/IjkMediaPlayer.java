/*
 * Stand-in for ijkplayer's IjkMediaPlayer (native RTSP player, not served): the start-up calls
 * that load its native libraries. The stand-in player (VideoPlayerView) has no native code, so
 * there is nothing to load.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    /** A null loader picks the default one. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }
}
