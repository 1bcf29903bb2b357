/*
 * Task outcome callback; onSuccess and onComplete are required, onError does nothing unless
 * overridden.
 */
package app.lifecycle;

public abstract class TaskCallback {
    public abstract void onSuccess();

    public abstract void onComplete();

    public void onError(Throwable e) {

    }
}
