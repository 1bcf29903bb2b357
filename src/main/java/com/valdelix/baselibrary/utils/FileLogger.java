package com.valdelix.baselibrary.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Text log, one file a day under the app's files/log folder; each line starts with the time.
 */
public class FileLogger {

    public static final String FILE_SUFFIX = ".log";

    private static File logDir() {
        // The folder is created on every call. If that fails, the writer's IOException is logged
        // instead.
        File dir = new File(AppUtils.getAppContext().getFilesDir(), "log");
        dir.mkdirs();
        return dir;
    }

    /**
     * Synchronized so that lines written through this class do not interleave.
     */
    public static synchronized void log(String msg) {
        Date now = new Date();
        // Locale.US keeps ASCII digits in the names. Zero-padded yyyy-MM-dd names sort by name in
        // date order, which is what listLogFiles' oldest-first relies on.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        // true opens the file in append mode. A new day starts a new file.
        try (FileWriter writer = new FileWriter(new File(logDir(), day + FILE_SUFFIX), true)) {
            // A message with line breaks continues on lines without a time.
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            DebugLog.error(e);
        }
    }

    /**
     * The log files, oldest first; never null.
     */
    public static File[] listLogFiles() {
        return listFiles(logDir(), FILE_SUFFIX);
    }

    /**
     * The files of dir whose names end with suffix, in name order; never null.
     */
    static File[] listFiles(File dir, final String suffix) {
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File folder, String name) {
                return name.endsWith(suffix);
            }
        });
        // listFiles gives null when the folder is missing or cannot be read.
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /**
     * The whole file is read into memory. A failed read returns "", the same as an empty file.
     */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DebugLog.error(e);
            return "";
        }
    }
}
