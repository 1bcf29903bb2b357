/*
 * Manages files on an FTP server through one static FTPClient and mirrors them into local folders
 * under AppConfig.albumPath. connectAndLogin must run first; it sets passive, binary mode and
 * clears currentDir. changeDirAndList then moves between the server's "video" and "picture"
 * folders and lists them, and currentDir records where the client is. loadVideoList,
 * downloadPictures and downloadFile do their network work on the calling thread and report to the
 * given Handler with message codes 9000 to 9004. deleteFileAsync is the only method that posts
 * back to the main thread itself.
 */
package app.album.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.model.AppConfig;
import app.model.PhotoItem;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static app.album.util.AppLog.logInfo;
import static app.album.util.AppLog.logInfoArray;
import static app.album.util.AppLog.logInfoList;

/**
 * FTP文件管理工具类
 * 提供FTP文件传输、目录操作、照片和视频资源管理等功能
 * 包括文件下载、列表、删除、目录切换等核心功能
 * 支持照片和视频缓存管理，以及FTP连接的登录和注销操作
 */
public class FtpFileManager {
    /**
     * Sent as the login password for user "ftp" in connectAndLogin.
     */
    private static String password;
    /**
     * Every method uses this one client, so its connection, transfer settings and working
     * directory carry over from one call to the next.
     */
    private static FTPClient ftpClient = new FTPClient();
    /**
     * Server folder that changeDirAndList last entered successfully; empty means the working
     * directory is the login one or is unknown.
     */
    private static String currentDir = "";

    /**
     * 连接并登录FTP服务器
     * @return 登录是否成功
     */
    public static boolean connectAndLogin() {
        // Stays false unless login returns true; any IOException is swallowed, so callers only see
        // false.
        boolean isSuccess = false;
        try {
            ftpClient.setControlEncoding("UTF-8");
            ftpClient.setConnectTimeout(1500);
            // The drone's address and port are settings; the drone itself is the default.
            ftpClient.connect(System.getProperty("drone.ftpHost", "172.16.10.1"), Integer.getInteger("drone.ftpPort", 8021));
            // A 2xx greeting counts as success; anything else closes the socket and goes to the
            // catch, which returns false.
            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                throw new IOException("connect fail: " + reply);
            }
            isSuccess = ftpClient.login("ftp", password);
            // A rejected login, for example a 530 reply, is not positive, so the client is
            // disconnected here rather than left connected but unauthenticated.
            reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                throw new IOException("connect fail: " + reply);
            }
            ftpClient.enterLocalPassiveMode();
            // Binary type keeps photo and video bytes unchanged; ASCII mode could rewrite line
            // endings inside them.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            logInfoList("login");
            // A new session starts in the server's initial directory, so the tracked folder is
            // forgotten and the next changeDirAndList changes directory again.
            currentDir = "";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 删除FTP服务器上的指定文件
     * @param fileName 要删除的文件名
     */
    public static void deleteFileAsync(String fileName, ResultCallback callback) {
        // The delete below runs on the calling thread and blocks it; only the callback is moved to
        // the main looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        boolean success = false;
        try {
            // The name is resolved against the client's current working directory, which is the
            // folder changeDirAndList last entered.
            success = ftpClient.deleteFile(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 切换回主线程回调
        final boolean finalSuccess = success;
        // The callback gets false both when the server refuses the delete and when an IOException
        // occurs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(finalSuccess);
                }
            }
        });
    }

    /**
     * 清空照片缓存目录
     */
    public static void clearPictureCache() {
		// listFiles returns null when the folder is missing. Only direct children are deleted, and
		// delete results are ignored.
		File list[] = new File(AppConfig.albumPath, ".picture").listFiles();
		if (list == null) {
			return;
		}
		for(File item : list) {
			item.delete();
		}
	}

    /**
     * 清空视频缩略图缓存目录
     */
    public static void clearVideoThumbCache() {
		File list[] = new File(AppConfig.albumPath, ".videoThum").listFiles();
		if (list == null) {
			return;
		}
		for(File item : list) {
			item.delete();
		}
	}

    /**
     * 注销并断开FTP连接
     */
    public static void logoutAndDisconnect() {
        // Without a connection there is nothing to log out of, and logout would throw.
        if (!ftpClient.isConnected()) {
            return;
        }
        try {
            ftpClient.logout();
            logInfoList("logout");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs in finally so the socket is closed even when logout fails.
            try {
                ftpClient.disconnect();
                logInfoList("disconnect");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载指定文件
     * @param fileName 文件名
     * @param sendHandler 消息处理器，用于更新下载进度
     */
    public static void downloadFile(String fileName, Handler sendHandler) {
        // Declared outside the try so the catch can close the streams and remove a partial file.
        File saveFile = null;
        OutputStream outputStream = null;
        InputStream input = null;
        try {
            ftpClient.enterLocalPassiveMode();
            ftpClient.setListHiddenFiles(false);
            // Lists the current working directory, so the file must be in the folder last entered
            // through changeDirAndList.
            FTPFile[] files = ftpClient.listFiles();
            logInfoList("---download--", currentDir, files.length);
            Message msg;
            for (FTPFile item : files) {
                // The name must match exactly and be a bare file name, so it cannot lead the save
                // path outside albumPath.
                if (fileName.equals(item.getName()) && isPlainFileName(item.getName())) {
                    logInfoArray(item.toString(), item.getSize());
                    saveFile = new File(AppConfig.albumPath, item.getName());
                    logInfoList("saveFile.exists()", saveFile.exists(), saveFile.length());
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }

                    long startTime = System.currentTimeMillis();
                    outputStream = new FileOutputStream(saveFile);
                    // If the server refuses the transfer this returns null, the read below throws
                    // NullPointerException, and the catch reports it as failure 9004.
                    input = ftpClient.retrieveFileStream(item.getName());
                    byte[] buffer = new byte[1024];
                    double length = item.getSize();
                    long progress = 0;
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                        progress += count;
                        // One progress message is sent per read; a 1 MB file at up to 1024 bytes a
                        // read sends about a thousand of them.
                        msg = new Message();
                        msg.what = 9002; // 下载进度
                        // Percent is computed in double so the 1024-byte steps are not lost to
                        // integer division; e.g. 512000 of 1024000 bytes gives 50. If item.getSize() is
                        // 0 the division yields infinity or NaN before the int cast.
                        msg.obj = (int) (progress / length * 100);
                        sendHandler.sendMessage(msg);
                    }
                    outputStream.flush();
                    outputStream.close();
                    input.close();
                    input = null;
                    // The transfer opened by retrieveFileStream must be completed before the client
                    // takes another command, so this runs after both streams are closed; a transfer
                    // the server did not complete is a failure, not a download.
                    if (!ftpClient.completePendingCommand()) {
                        throw new IOException("download fail: " + ftpClient.getReplyCode());
                    }

                    logInfoList("下载完成：", System.currentTimeMillis() - startTime, saveFile.length());
                    msg = new Message();
                    msg.what = 9003; // 下载完成
                    msg.obj = saveFile;
                    sendHandler.sendMessage(msg);
                    // Stops at the first match, so 9004 is never sent after a successful 9003.
                    return;
                }
            }
            // 服务器上没有该文件
            sendHandler.sendEmptyMessage(9004);
        } catch (Exception e) {
            e.printStackTrace();
            logInfoList("---Exception--");
            // Both streams are closed and a transfer still open is completed, so the client can
            // take the next command.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (input != null) {
                    input.close();
                    ftpClient.completePendingCommand();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            // A partly written local file is removed so it is not mistaken for a finished
            // download.
            if (saveFile != null && saveFile.exists()) {
				saveFile.delete();
			}
			sendHandler.sendEmptyMessage(9004);
        }
    }

    /**
     * 判断服务器返回的名称是否为单一文件名（不含目录部分）
     * @param name 文件名
     * @return 是否为单一文件名
     */
    private static boolean isPlainFileName(String name) {
        // "a.jpg" passes; "dir/a.jpg" fails because File.getName gives "a.jpg"; ".", ".." and null
        // fail.
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * 切换目录并列出文件
     * @param folder 目录名称
     * @return 目录下的文件列表，失败返回null
     */
    private static FTPFile[] changeDirAndList(String folder) {
        try {
            // Skipping the change when already there saves server round trips on repeated loads.
            if (!folder.equals(currentDir)) {
                if (folder.equals("video") || folder.equals("picture")) {
                    // Moves up one level so the two folders are reached as siblings, for example
                    // from "video" to "../" then "picture". The result is not checked; the change
                    // below decides success.
                    ftpClient.changeWorkingDirectory("../");
                }
                boolean changed = ftpClient.changeWorkingDirectory(folder);
                logInfoArray("changeWorkingDirectory", changed);
                // After a failed change the working directory is unknown: nothing is listed, and
                // the next call changes again.
                if (!changed) {
                    currentDir = "";
                    return null;
                }
            }
            // Recorded only after a successful change, or when no change was needed.
            currentDir = folder;
            ftpClient.enterLocalPassiveMode();
            // With hidden files off the listing omits dot-files.
            ftpClient.setListHiddenFiles(false);
            return ftpClient.listFiles();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On IOException currentDir keeps its earlier value.
        return null;
    }

    /**
     * 获取照片目录
     * @return 照片目录文件对象
     */
    public static File getPictureDir() {
        // Created lazily with mkdir, so albumPath itself must already exist; the mkdir result is
        // only logged.
        File pictureDir = new File(AppConfig.albumPath, ".picture");
        if (!pictureDir.exists()) {
            logInfo(pictureDir.mkdir());
        }
        return pictureDir;
    }

    /**
     * 加载视频列表（含下载状态与缩略图下载）
     * 
     * @param sendHandler  消息处理器（用于更新UI）
     */
    public static void loadVideoList(Handler sendHandler) {
        // Null covers both a failed directory change and an I/O error; then no message reaches the
        // handler.
        FTPFile[] files = changeDirAndList("video");
        if (files == null) {
            logInfo("ftpFiles == null");
			return;
        }

        List<PhotoItem> itemList = new ArrayList<PhotoItem>();
        PhotoItem video = null;
        // Videos are looked up in albumPath itself, where downloadFile saves, not in the .picture
        // folder.
        File[] localFiles = new File(AppConfig.albumPath).listFiles();

        String fileName;
        // Walking backwards reverses the server order: a listing a, b, c yields items c, b, a.
        for (int i = files.length - 1; i >= 0; i--) {
            // 根据服务器文件列表获取视频名称
            fileName = files[i].getName();

            // 判断有效视频文件
            if (fileName.endsWith(".mp4") && isPlainFileName(fileName)) {
                video = new PhotoItem();
                video.setInfo(fileName);


                // 判断视频文件相应状态
                for (File item : localFiles) {
                    if (fileName.equals(item.getName())) {
                        video.setFile(item);
                        // A video counts as downloaded on name alone; size is not compared.
                        video.setDownloaded(true);
                        break;
                    }
                }

                itemList.add(video);
            }
        }

        // 遍历获取缩略图
        File thumbDir = getVideoThumbDir();
        // Listed once before the loop, so thumbnails fetched below are not in this array.
        File[] thumbFiles = thumbDir.listFiles();
        for (PhotoItem item : itemList) {
            // 获取视频名
            fileName = item.getInfo();
            
            boolean find = false;

            // 装换成相应图片名进行查找
            String thumbName = fileName.replace(".mp4", ".jpg");

            // 检查缓存文件夹中是否存在
            if (thumbFiles != null && thumbFiles.length > 0) {
                for (File thumb : thumbFiles) {
                    if (thumb.getName().equals(thumbName)) {
                        find = true;
                        item.setThumbnail(thumb);
                        break;
                    }
                }
            }

            if (!find) {
                // 相应视频名装换为.thm文件名
                String remoteThumbName = fileName.replace(".mp4", ".thm");
                File thumbFile = new File(thumbDir, thumbName);
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(thumbFile);
                    // The retrieveFile result is not checked; an empty local file is what marks a
                    // failed fetch.
                    ftpClient.retrieveFile(remoteThumbName, outputStream);
                    outputStream.close();
                    // Zero-length files are deleted so the next load tries the fetch again.
                    if (thumbFile.length() > 0) {
                        item.setThumbnail(thumbFile);
                    } else {
                        thumbFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A thumbnail cut short is not kept in the cache.
                    thumbFile.delete();
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                logInfo("已下载 跳过");
            }
        }
        // The list is sent once, after every thumbnail has been tried.
        Message msg = new Message();
        msg.what = 9001; // 视频列表已加载
        msg.obj = itemList;
        sendHandler.sendMessage(msg);
    }

    /**
     * 获取视频缩略图目录
     * @return 缩略图目录文件对象
     */
    public static File getVideoThumbDir() {
        File thumbDir = new File(AppConfig.albumPath, ".videoThum");
        if (!thumbDir.exists()) {
            logInfo(thumbDir.mkdir());
        }
        return thumbDir;
    }

    /**
     * 一键下载所有未下载的照片（JPG/PNG/BMP格式）
     *
     * @param sendHandler  消息处理器（用于更新进度）
     */
	public static void downloadPictures(Handler sendHandler) {
        // Only per-picture 9000 messages reach the handler; completion is only logged.
        FTPFile[] files = changeDirAndList("picture");
        if (files != null && files.length > 0) {
            String fileName;
            File pictureDir = getPictureDir();
            // Local names are compared exactly and case-sensitively to skip pictures already
            // fetched.
            File[] localFiles = pictureDir.listFiles();
            for (int i = files.length - 1; i >= 0; i--) {
                FTPFile ftpFile = files[i];
                // 判断并下载照片
                fileName = ftpFile.getName();
                if ((fileName.endsWith(".jpg") 
                        || fileName.endsWith(".png") 
                        || fileName.endsWith(".bmp")) && isPlainFileName(fileName)) {
                    boolean find = false;
                    if (localFiles != null && localFiles.length > 0) {
                        for (File local : localFiles) {
                            if (local.getName().equals(fileName)) {
                                find = true;
                                break;
                            }
                        }
                    }
                    if (!find) {
                        // 创建下载文件
                        File saveFile = new File(pictureDir, ftpFile.getName());
                        OutputStream outputStream = null;
                        try {
                            // 记录下载时间
                            long startTime = System.currentTimeMillis();
                            outputStream = new FileOutputStream(saveFile);
                            // A false result becomes an exception so the catch deletes the partial
                            // file.
                            if (!ftpClient.retrieveFile(fileName, outputStream)) {
                                throw new IOException("retrieve fail: " + ftpClient.getReplyCode());
                            }
                            // Closed before the 9000 message so the file is fully written when the
                            // handler reads it; the second close in finally does no harm.
                            outputStream.close();
                            logInfoList("下载完成：", System.currentTimeMillis() - startTime);
                            // 通知更新进度
                            Message msg = new Message();
                            msg.what = 9000; // 单张照片下载完成
                            msg.obj = saveFile;
                            sendHandler.sendMessage(msg);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A picture not fully fetched is not kept, so the next run fetches it
                            // again.
                            saveFile.delete();
                        } finally {
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        logInfoList("已经存在 跳过");
                    }
                } else {
                    logInfoList("不是照片 跳过", fileName);
                }
            }
            logInfo("DOWNLOAD_COMPLETE");
        }
    }

    /**
     * 删除文件异步回调接口
     */
    public interface ResultCallback {
        /**
         * Called on the main thread with the deleteFile result.
         */
        void onResult(boolean success);
    }
}
