/*
 * Writes SDK log text into daily files and prunes old files by age. logAsync builds a header on
 * the calling thread and posts writeLogFile to the shared worker handler, which appends the header
 * and message to alx_<date>.log and rolls that file aside once it passes 2 MB. getBaseDir prefers
 * the app's external files dir and falls back to the external storage root, and the get*Dir
 * helpers append fixed alx subfolders to it. deleteOldFiles walks a directory tree, deleting files
 * past a given age.
 */
package ad.core;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * SDK log file utilities.
 * Manages log file writing, rotation, and cleanup.
 */
public class LogFileUtils {

    /**
     * Write content to log file with automatic rotation.
     * Files are split by date and size (max 2MB per file).
     *
     * @param dir     Log directory path
     * @param extra   Header info (timestamp, pid, version, level, tag)
     * @param content Log message content
     */
    public static void writeLogFile(String dir, String extra, String content) {
        // Null content or a null directory writes nothing; a null header is still allowed and is
        // appended as the text "null".
        if (content == null || dir == null) {
            return;
        }

        RandomAccessFile randomFile = null;
        try {
            File path = new File(dir);
            if (!path.exists()) {
                // The mkdirs result is ignored; if the directory cannot be made, the later file
                // creation throws and the exception is only printed.
                path.mkdirs();
            }

            // One timestamp feeds both the daily file name and the rollover name, so both use the
            // same day.
            long system_time = System.currentTimeMillis();
            String date = DateUtils.format(system_time, "yyyy-MM-dd");
            
            // Create daily log file: alx_<date>.log
            File file = new File(path.getPath(), "alx_" + date + ".log");
            if (!file.exists()) {
                file.createNewFile();
            } else if (file.length() > 2 * 1024 * 1024) {
                // Rotate file when size exceeds 2MB
                synchronized (file) {
                    if (file.length() > 2 * 1024 * 1024) {
                        // The rollover name carries seconds, e.g. alx_<date>_14-03-09.log, so
                        // rollovers on the same day get distinct names when they fall in different
                        // seconds.
                        String today = DateUtils.format(system_time, "yyyy-MM-dd_HH-mm-ss");
                        // Rename current file with timestamp
                        file.renameTo(new File(path.getPath(), "alx_" + today + ".log"));
                        // file still refers to the daily name, which no longer exists after a
                        // successful rename, so a fresh empty daily file is created; if the rename
                        // failed, the old file keeps growing.
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                    }
                }
            }

            // Mode "rws" makes each write update both content and metadata on storage
            // synchronously.
            randomFile = new RandomAccessFile(file, "rws");
            long fileLength = randomFile.length();
            // Seeking to the current length makes the write an append instead of an overwrite.
            randomFile.seek(fileLength);
            
            StringBuilder sb = new StringBuilder();
            // Entries are separated by a blank line; the first entry in an empty file gets no
            // leading separator.
            if (fileLength > 0) {
                sb.append("\r\n\r\n");
            }
            sb.append(extra).append("\r\n").append(content);
            // Bytes are written as UTF-8 whatever the platform default charset is.
            randomFile.write(sb.toString().getBytes("UTF-8"));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Get base directory for SDK files.
     */
    public static String getBaseDir(Context context) {
        // Without a context, or when the app's external dir is missing or empty, the storage root
        // is used; that root is "" when storage isn't mounted, so getLogDir would then return
        // "/alx/log/".
        if (context == null) {
            return getExternalStorageRoot();
        } else {
            String path;
            File file = context.getExternalFilesDir(null);
            if (file == null) {
                path = getExternalStorageRoot();
            } else {
                path = file.getPath();
                if (TextUtils.isEmpty(path)) {
                    path = getExternalStorageRoot();
                }
            }
            return path;
        }
    }

    /**
     * @return External storage mount point, or empty string if not mounted.
     */
    private static String getExternalStorageRoot() {
        String path = "";
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path = Environment.getExternalStorageDirectory().getPath();
            }
        } catch (Exception e) {
            // Any failure of the storage query is printed and leaves the empty-string result.
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Delete files older than specified age.
     *
     * @param modifiedAge Maximum age in seconds
     */
    public static void deleteOldFiles(String path, int modifiedAge) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File dirFile = new File(path);
        // Missing paths and plain files are ignored.
        if (!dirFile.isDirectory()) {
            return;
        }
        
        if (!dirFile.exists()) {
            return;
        }
        
        File[] files = dirFile.listFiles();
        // An empty or unlistable directory is itself deleted, the starting path included; a
        // subdirectory emptied during this pass is listed before its files go, so it is removed
        // only on a later call.
        if (files == null || files.length < 1) {
            dirFile.delete();
            return;
        }
        
        for (File file : files) {
            if (file == null) {
                continue;
            }
            
            if (file.isDirectory()) {
                // Recursively process subdirectories
                deleteOldFiles(file.getPath(), modifiedAge);
            } else if (file.isFile()) {
                // Age is compared in milliseconds, and the long multiply avoids int overflow; e.g.
                // modifiedAge 86400 removes files last modified more than 86,400,000 ms (one day)
                // ago.
                if (System.currentTimeMillis() - file.lastModified() > modifiedAge * 1000L) {
                    file.delete();
                }
            }
        }
    }

    public static String getLogDir(Context context) {
        // Each folder path is built on getBaseDir and ends with a slash, so all SDK dirs share one
        // root.
        return getBaseDir(context) + "/alx/log/";
    }

    public static String getImageDir(Context context) {
        return getBaseDir(context) + "/alx/image/";
    }

    public static String getVideoDir(Context context) {
        return getBaseDir(context) + "/alx/video/";
    }

    public static String getAnalyticsDir(Context context) {
        return getBaseDir(context) + "/alx/analytics/";
    }

    /**
     * Log asynchronously to file.
     *
     * @param dir     Log directory
     * @param level   Log level
     * @param tag     Log tag
     * @param message Log message
     */
    public static void logAsync(final String dir, final String level, final String tag, final String message) {
        if (dir == null) {
            return;
        }

        try {
            // The level is uppercased with the default locale; a null level appears as "null" in
            // the header.
            String tmpLevel = level != null ? level.toUpperCase() : level;
            // The header is built on the calling thread, so its timestamp, pid and thread id
            // describe the caller, not the worker that writes later; e.g. level "warn" and tag
            // "Net" end the header with "WARN/Net:".
            final String extra = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
                    + "  " + android.os.Process.myPid() + "-" + Thread.currentThread().getId()
                    + "/" + AppInfo.version + "  " + tmpLevel + "/" + tag + ":";

            Handler handler = WorkHandlerThread.getInstance().getHandler();
            // If the worker handler is unavailable or the message is null, the entry is dropped
            // without any output.
            if (handler != null && message != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the worker handler's thread, keeping the file I/O off the
                        // caller's thread.
                        LogFileUtils.writeLogFile(dir, extra, message);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
