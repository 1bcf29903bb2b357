/*
 * Serializable entry for the photo grids: either a photo wrapping a File or a date header carrying
 * a label, told apart by type. Being Serializable lets a list of entries travel as an intent extra
 * to the viewer. equals is not overridden, so list lookups and removals match only the same
 * instance.
 */
package app.model;

import java.io.File;
import java.io.Serializable;

public class PhotoItem implements Serializable {
    private File file;
    private File thumbnail;
    private String label;
    private boolean selected;
    private String title;
    private String info;
    /**
     * Compared with PhotoAdapter.headerViewType and photoViewType. It is 0 unless setType is
     * called.
     */
    private int type;
    /**
     * Set by the gallery when a file of the same name exists in the album folder.
     */
    private boolean downloaded;

    public PhotoItem() {

    }

    public PhotoItem(File file) {
        this.file = file;
    }

    public String getLabel() {
        return label;
    }

    public File getFile() {
        return this.file;
    }

    public String getInfo() {
        return info;
    }

    public File getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setThumbnail(File thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

}
