/*
 * Stand-in for a listener of the customised ijkplayer's video widget (not served).
 */
package player.ijk.media.video.widget;

public interface OnReceivedFrameListener {
    void onReceivedFrame(VideoPlayerView player, byte[] rawData, int offset, int len, int type);
}
