package app.lifecycle;

import android.graphics.Bitmap;

/**
 * Capture callbacks; onProgress reports elapsed milliseconds.
 */
public interface CaptureListener {
    void onStart();

    void onProgress(int ms);

    void onBitmap(Bitmap bitmap);
}
