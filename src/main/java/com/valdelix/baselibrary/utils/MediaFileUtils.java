/*
 * File-system helpers for captured media. They build time-stamped names for images and videos
 * under a given folder, creating missing folders, and they delete files, write camera make and
 * model into EXIF, and ask the media scanner to index a file. Paths are passed as strings, and
 * most I/O errors are only logged, showing up as a null or false result rather than an exception.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.preview.AppContext;

public class MediaFileUtils {
    /**
     * 创建图片文件
     *
     * @param path 路径
     * @return 图片文件
     */
    public static File createImageFile(String path) {
        // The name comes from the current time, so two calls within the same second return the
        // same file. Only the parent folders are created, not the file itself.
        String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.ENGLISH).format(new Date()) + ".jpg";
        File imageFile = new File(path, fileName);
        // mkdirs creates every missing level of the parent path; its result is not checked.
        if (!imageFile.getParentFile().exists()) imageFile.getParentFile().mkdirs();
        return imageFile;
    }

    /**
     * 获取并验证目录是否存在，如果路径是单一路径，则创建目录
     *
     * @param path 路径
     * @return 目录
     */
    public static String ensureDirectory(String path) {
        // mkdir creates only the last level, so when a parent folder is missing nothing is
        // created, yet the canonical path is still returned. null comes back only if resolving the
        // canonical path throws.
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        String dirPath = null;
        try {
            dirPath = dirFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dirPath;
    }

    public static String getTimestampTag() {
        // The same time-based stamp as the image names, followed by "MJ", with no folder or
        // extension.
        return new SimpleDateFormat("yyyyMMdd_HHmmsss").format(new Date()) + "MJ";
    }
    /**
     * 创建视频路径
     *
     * @param path 路径
     * @return 视频路径
     */
    public static String createVideoPath(String path) {
        // The stamp is to the second, so videos started within one second share a path. The
        // canonical form resolves "." and ".." parts, and the result is null on IOException.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
        File videoFile = new File(path, fileName);
        if (!videoFile.getParentFile().exists()) videoFile.getParentFile().mkdirs();
        String videoPath = null;
        try {
            videoPath = videoFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoPath;
    }

    /**
     * 创建以 GL_ 开头的视频路径。
     *
     * @param path 路径
     * @return 视频路径
     */
    public static String createGlVideoPath(String path) {
        // Identical to createVideoPath except for the "GL_" prefix, so paths from the two methods
        // never collide.
        String fileName = "GL_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
        File videoFile = new File(path, fileName);
        if (!videoFile.getParentFile().exists()) videoFile.getParentFile().mkdirs();
        String videoPath = null;
        try {
            videoPath = videoFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoPath;
    }

    /**
     * 删除文件
     *
     * @param filePath 文件路径
     * @return 是否删除成功
     */
    public static boolean deleteFile(String filePath) {
        // Returns false both when the file is missing and when deletion fails.
        File picFile = new File(filePath);
        if (picFile.exists()) {
            return picFile.delete();
        }
        return false;
    }


    /**
     * 写入exif信息
     */
    public static void writeExifInfo(String filePath, String make, String model) {
        try {
            // Nothing is touched when make and model are both null or empty. Each tag is written
            // only when its value is non-empty, so an existing tag is otherwise kept.
            boolean writeExif = !TextUtils.isEmpty(make) || !TextUtils.isEmpty(model);
            if (writeExif) {
                DebugLog.infoAll("\u5199\u5165EXIF\u4fe1\u606f", filePath, make, model);
                File file = new File(filePath);
                File shadowFile = null;
                // From API 30 on, the EXIF edit is made on a copy in the app's external cache
                // folder; the edited copy is then written back over the original and deleted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    shadowFile = new File(AppUtils.getAppContext().getExternalCacheDir(), file.getName());
                    try (FileInputStream in = new FileInputStream(file); FileOutputStream out = new FileOutputStream(shadowFile)) {
                        FileUtils.copy(in, out);
                    }
                }
                ExifInterface exifInterface = null;
                if (shadowFile != null) {
                    exifInterface = new ExifInterface(shadowFile.getAbsolutePath());
                } else {
                    exifInterface = new ExifInterface(file.getAbsolutePath());
                }
                if (!TextUtils.isEmpty(make)) {
                    exifInterface.setAttribute(ExifInterface.TAG_MAKE, make);
                }
                if (!TextUtils.isEmpty(model)) {
                    exifInterface.setAttribute(ExifInterface.TAG_MODEL, model);
                }
                // saveAttributes rewrites the file it was opened on, which is the cache copy when
                // one exists, so the copy back below must come after it.
                exifInterface.saveAttributes();
                if (shadowFile != null) {
                    try (FileInputStream in = new FileInputStream(shadowFile); FileOutputStream out = new FileOutputStream(file)) {
                        FileUtils.copy(in, out);
                    }
                    shadowFile.delete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫描媒体库
     *
     * @param path 文件路径
     */
    public static void scanMedia(String path) {
        // Null or empty paths are ignored. Scanning runs asynchronously and the callback only
        // logs, so callers get no result.
        if (TextUtils.isEmpty(path)) return;
        String[] paths = new String[]{path};
        MediaScannerConnection.scanFile(AppContext.getContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (uri != null) {
                    DebugLog.debugAll("\u5237\u65b0\u76f8\u518c\u6210\u529f", path, uri.getPath());
                }
            }
        });
    }

    /**
     * 扫描媒体库
     *
     * @param context  上下文
     * @param mediaFile 多媒体文件
     */
    public static void notifyMediaScanner(Context context, File mediaFile) {
        // Broadcasts the scan request instead of connecting to the scanner service; unlike
        // scanMedia, it takes a File and an explicit Context.
        Intent scanFileIntent =
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile));
        context.sendBroadcast(scanFileIntent);
    }

}
