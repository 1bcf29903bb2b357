/*
 * Callback that receives a page number and whether selection mode is now on.
 */
package app.album.callback;

public interface SelectionListener {
    void onSelectionChanged(int page, boolean enabled);
}
