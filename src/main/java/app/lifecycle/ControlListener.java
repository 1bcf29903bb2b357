/*
 * Callback pair signalling that something started and later stopped.
 */
package app.lifecycle;

public interface ControlListener {
    void onStart();

    void onStop();
}
