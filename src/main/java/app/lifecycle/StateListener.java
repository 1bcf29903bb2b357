package app.lifecycle;

/**
 * Notified when something starts and stops.
 */
public interface StateListener {
    void onStart();

    void onStop();
}
