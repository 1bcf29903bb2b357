/*
 * Photo capture callbacks: receive progress and the bitmap, then learn where the image or raw
 * bytes were saved.
 */
package app.lifecycle;

import android.graphics.Bitmap;

public interface PhotoCaptureListener {
    void onBitmap(Bitmap bitmap);

    void onProgress(int percent);

    void onPhotoSaved(Bitmap bitmap, String path);

    void onDataSaved(byte[] data, String path);
}
