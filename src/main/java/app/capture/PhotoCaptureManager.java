/*
 * Lazy singleton facade over one PhotoCaptureTask. init must run before the setters and start:
 * while no task exists, the setters silently return and start only logs. Calling init again
 * replaces the task and drops the earlier callback, path and bitmap.
 */
package app.capture;

import android.graphics.Bitmap;

import app.lifecycle.PhotoCaptureListener;

import com.valdelix.baselibrary.utils.DebugLog;

public class PhotoCaptureManager {
    private static PhotoCaptureManager instance;
    private PhotoCaptureTask task;

    private PhotoCaptureManager() {

    }

    public static PhotoCaptureManager getInstance() {
        if (instance == null) {
            instance = new PhotoCaptureManager();
        }
        return instance;
    }

    public void init() {
        task = new PhotoCaptureTask();
    }

    public void setCallback(PhotoCaptureListener callback) {
        if (task == null)
            return;
        task.setCallback(callback);
    }

    public void setSavePath(String path) {
        if (task == null)
            return;
        task.setSavePath(path);
    }

    public void setBitmap(Bitmap bitmap) {
        if (task == null)
            return;
        task.setBitmap(bitmap);
    }

    public void start() {
        if (task == null) {
            DebugLog.debug("未初始化");
            return;
        }
        task.start();
    }
}
