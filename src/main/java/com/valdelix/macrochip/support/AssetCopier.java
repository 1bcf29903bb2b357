/*
 * Copies bundled asset directories into app storage and checks whether an earlier copy is
 * complete. isAssetTreeCopied and copyAssetDir walk an asset tree recursively, treating a name
 * that contains a dot as a file and any other name as a subdirectory; copyAssetDirTo copies one
 * flat directory. copyMusicAsync copies the music tree on a background thread when the target is
 * missing, empty or lacks a top-level file. copyVoiceAssets copies each voice model directory when
 * isAssetTreeCopied finds a gap. Completeness is judged by file names only, not by size or
 * content.
 */
package com.valdelix.macrochip.support;

import android.content.Context;
import android.content.res.AssetManager;

import com.valdelix.baselibrary.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    /**
     * Returns true only if the target exists, is non-empty, and holds every asset name found under
     * sourcePathName at each level. An IOException while listing counts as not copied, and extra
     * files in the target are ignored.
     */
    private static boolean isAssetTreeCopied(Context context,String sourcePathName, File targetFile) {
        if (!targetFile.exists()) return false;
        File[] dirFiles = targetFile.listFiles();
        if (dirFiles == null || dirFiles.length == 0) {
            return false;
        }
        try {
            AssetManager assets = context.getResources().getAssets();
            String[] assetFiles = assets.list(sourcePathName);
              for (String assetFile:assetFiles){
                    if (assetFile.contains(".")) {
                        File file = new File(targetFile, assetFile);
                        if (!file.exists()) {
                            return false;
                        }
                    } else if (!isAssetTreeCopied(context,sourcePathName + "/" + assetFile, new File(targetFile, assetFile))) {
                        return false;
                    }
                }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes then rewrites each file, so a rerun replaces files already present. A listing
     * failure returns silently with nothing copied. An empty sourcePathName means the asset root,
     * which is why paths are joined with "/" only when it is non-empty.
     */
    private static void copyAssetDir(Context context,String sourcePathName, String targetDir) {
        String[] assetFiles;
        try {
            AssetManager assets = context.getResources().getAssets();
            assetFiles = assets.list(sourcePathName);
        } catch (IOException e) {
            return;
        }
        File dirFile = new File(targetDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        for (String assetFile : assetFiles) {
            try {
                if (assetFile.contains(".")) {
                    File file = new File(dirFile, assetFile);
                    if (file.exists()) {
                        file.delete();
                    }

                    InputStream input;
                    if (sourcePathName.length() != 0) {
                        input = context.getAssets().open(sourcePathName + "/" + assetFile);
                    } else {
                        input = context.getAssets().open(assetFile);
                    }
                    // Naming input in the resource list closes it even if opening the output file
                    // throws.
                    try (input; OutputStream output = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        // read returns -1 at end of stream, ending the loop; data moves in
                        // 1024-byte chunks.
                        while ((length = input.read(buffer)) > 0) {
                            output.write(buffer, 0, length);
                        }
                    }

                } else {
                    if (sourcePathName.length() == 0) {
                        copyAssetDir(context,assetFile, new File(dirFile, assetFile).getPath());
                    } else {
                        copyAssetDir(context,sourcePathName + "/" + assetFile, new File(dirFile, assetFile).getPath());
                    }
                }
            } catch (IOException e) {
                // An IOException on one entry is logged and the loop goes on, so one bad file does
                // not stop the rest from being copied.
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens every listed entry as a file with no dot test, so sourcePathName must be a directory
     * holding only files; a nested directory would fail to open and be skipped by the catch below.
     * sourcePathName is always joined with "/", so it must not be empty.
     */
    private static void copyAssetDirTo(Context context,String sourcePathName, File targetDir) {
        String[] assetFiles;
        try {
            AssetManager assets = context.getResources().getAssets();
            assetFiles = assets.list(sourcePathName);
        } catch (IOException e) {
            return;
        }
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        for (String assetFile : assetFiles) {
            try {
                File file = new File(targetDir, assetFile);
                if (file.exists()) {
                    file.delete();
                }
                // An exception while copying closes the streams and the next entry is tried.
                try (InputStream input = context.getAssets().open(sourcePathName + "/" + assetFile);
                     OutputStream output = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = input.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }
                    output.flush();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must stay the same path copyMusicAsync writes to.
     */
    public static File getMusicDir(Context context){
        return new File(context.getExternalCacheDir(),"music");
    }

    public static String getVoiceDir(Context context){
        return new File(context.getFilesDir(),"voice").getPath();
    }

    public static void copyMusicAsync(final Context context) {

        // Runs on a new thread so the caller is not blocked, and gives no signal when it finishes;
        // files may still be missing while it runs. The check here looks only at top-level names
        // under music, unlike isAssetTreeCopied.
        new Thread() {
            @Override
            public void run() {
                super.run();
                long t1 = System.currentTimeMillis();
                File dir = new File(context.getExternalCacheDir(),"music");
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    if (files == null || files.length==0 ) {
                        copyAssetDir(context,"music",dir.getPath());
                    }else {
                        try {
                            AssetManager assets = context.getResources().getAssets();
                            String[] assetFiles = assets.list("music");
                            for (String assetFile:assetFiles){
                                File file = new File(dir,assetFile);
                                if (!file.exists()){
                                    // One missing name triggers a full recopy of the tree, which
                                    // rewrites every file, so the loop stops there.
                                    copyAssetDir(context,"music",dir.getPath());
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    copyAssetDir(context,"music",dir.getPath());
                }
                long t2 = System.currentTimeMillis();
                DebugLog.infoAll("写音乐文件耗时",t2-t1);
            }
        }.start();


    }


    public static void copyVoiceAssets(Context context) {
        File file = new File(context.getFilesDir(),"voice");
        // isAssetTreeCopied runs twice, once for the log and once for the decision, and each call
        // walks the whole tree.
        DebugLog.info(isAssetTreeCopied(context,"voice", file));
        if (!isAssetTreeCopied(context,"voice", file)) {

            try {
                // Every entry directly under voice is copied with copyAssetDirTo, so voice must
                // hold model directories that contain only files; VoiceRecognizer reads these
                // through getVoiceDir.
                String[] models = context.getResources().getAssets().list("voice");
                for (String model : models) {
                    copyAssetDirTo(context,"voice/" + model, new File(file, model));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
