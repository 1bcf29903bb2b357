/*
 * Stand-in for a listener of the customised ijkplayer's video widget (not served).
 */
package player.ijk.media.video.widget;

public interface OnReceivedDataListener {
    void onReceivedData(VideoPlayerView player, byte[] sei);
}
