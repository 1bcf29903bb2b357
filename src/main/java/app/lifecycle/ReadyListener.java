/*
 * Reports the outcome of preparation through either onReady or onFailed.
 */
package app.lifecycle;

public interface ReadyListener {
    void onReady();

    void onFailed();
}
