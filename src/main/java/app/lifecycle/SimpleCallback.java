/*
 * Single callback with no arguments, used to signal that something happened.
 */
package app.lifecycle;

public interface SimpleCallback {
    void onCallback();
}
