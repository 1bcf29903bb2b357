package com.valdelix.baselibrary.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Binary log of the remote-control packets, one file a session under the app's files/rc_log
 * folder. Its writer is not part of this tree, so close() finds nothing open unless one has set
 * the stream.
 */
public class BinaryLogFile {

    public static final String FILE_SUFFIX = ".bin";

    private static OutputStream stream;

    /**
     * Synchronized so that two callers cannot close the same stream. The field is cleared even
     * when close fails, so a later call does nothing.
     */
    public static synchronized void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                DebugLog.error(e);
            }
            stream = null;
        }
    }

    /**
     * The log files, oldest first; never null.
     */
    public static File[] listLogFiles() {
        // A missing rc_log folder gives an empty array; unlike FileLogger, this does not create
        // the folder.
        return FileLogger.listFiles(new File(AppUtils.getAppContext().getFilesDir(), "rc_log"), FILE_SUFFIX);
    }
}
