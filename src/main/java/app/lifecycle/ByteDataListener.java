package app.lifecycle;

/**
 * Receives len bytes of data from bytes.
 */
public interface ByteDataListener {
    void onDataReceived(int len, byte[] bytes);
}
