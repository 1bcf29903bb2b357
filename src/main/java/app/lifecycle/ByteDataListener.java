package app.lifecycle;

/**
 * Receives a command code from the drone with the bytes that carried it.
 */
public interface ByteDataListener {
    void onDataReceived(int cmd, byte[] bytes);
}
