/*
 * Stand-in for the customised ijkplayer's media kinds (not served).
 */
package player.media;

public enum MediaType {
    VIDEO
}
