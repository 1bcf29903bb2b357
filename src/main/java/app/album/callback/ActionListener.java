/*
 * Callback with a single no-argument method that signals an action has finished.
 */
package app.album.callback;

public interface ActionListener {
    void onDone();
}
