/*
 * Stand-in for the customised ijkplayer's recording listener (not served): status 0 = started,
 * above 0 = finished into url, below 0 = failed.
 */
package player.media;

public interface OnRecordVideoListener {
    void onRecordVideo(MediaType mediaType, int status, String url);
}
