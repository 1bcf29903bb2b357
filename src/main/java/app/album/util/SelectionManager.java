/*
 * Static registry that passes a page's selection-mode change to every registered listener and
 * keeps the latest state in selectionMode.
 */
package app.album.util;

import app.album.callback.SelectionListener;

import java.util.ArrayList;
import java.util.List;

public class SelectionManager {
    private static List<SelectionListener> listeners = new ArrayList<>();

    // Whether a page is in selection mode.
    public static boolean selectionMode;

    public static void addListener(SelectionListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    public static void notifySelection(int page, boolean enabled) {
        // Set before the loop so listeners that read selectionMode see the new state; a listener
        // added twice is called twice.
        selectionMode = enabled;
        for (SelectionListener l : listeners) {
            l.onSelectionChanged(page, enabled);
        }
    }
}
