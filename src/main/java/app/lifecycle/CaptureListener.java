package app.lifecycle;

import android.graphics.Bitmap;

/**
 * Capture callbacks; onProgress reports the percentage received.
 */
public interface CaptureListener {
    void onStart();

    void onProgress(int percent);

    void onBitmap(Bitmap bitmap);
}
