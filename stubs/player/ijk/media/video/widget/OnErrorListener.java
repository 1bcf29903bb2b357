/*
 * Stand-in for a listener of the customised ijkplayer's video widget (not served).
 */
package player.ijk.media.video.widget;

public interface OnErrorListener {
    boolean onError(VideoPlayerView player, int what, int extra);
}
