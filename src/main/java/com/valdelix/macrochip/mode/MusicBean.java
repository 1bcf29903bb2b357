/*
 * Holds one entry of the music picker: display name, background drawable id, file path, duration
 * as text and as milliseconds, and playing and selected flags. All are plain fields behind getters
 * and setters, and because the class is Serializable every field type must stay serializable.
 */
package com.valdelix.macrochip.mode;

import java.io.Serializable;

public class MusicBean implements Serializable {

    private int backgroundId;
    private String name;
    private int musicId;
    /**
     * Absolute file path. SelectMusicView leaves it unset for its leading "none" entry, and
     * VideoRecordView treats an empty path as no music chosen.
     */
    private String path;
    private boolean playing;
    /**
     * mm:ss text built from durationMs by SelectMusicView.formatDuration; for example, 95000 ms
     * gives 01:35.
     */
    private String duration;
    private long durationMs;

    /**
     * Starts false; only the leading "none" entry is created with it set to true.
     */
    private boolean selected = false;

    public int getBackgroundId() {
        return backgroundId;
    }

    public String getDuration() {
        return duration;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public int getMusicId() {
        return musicId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
