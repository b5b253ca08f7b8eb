package com.wellarel.hotel.util;

import java.io.File;
import java.util.Locale;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class CommonUtils {

    /**
     * The app's cache root: external storage + subDir when it is mounted, else the app's own
     * files dir + subDir. The directory is created; the path has no trailing "/".
     */
    public static String setCachePath(Context context, String subDir) {
        File base;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory() != null) {
            base = Environment.getExternalStorageDirectory();
        } else {
            base = context.getFilesDir();
        }
        File root = new File(base, subDir);
        root.mkdirs();
        return root.getAbsolutePath();
    }

    /**
     * True from API 19 on.
     */
    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Total size of the files under rootPath, as "1.2MB"; "" when there is nothing to clear.
     */
    public static String getCacheSize(String rootPath) {
        long size = sizeOf(new File(rootPath));
        if (size <= 0) {
            return "";
        }
        // For example, 1536 bytes gives "1.5KB" and 3145728 gives "3.0MB". Locale.US keeps "." as
        // the decimal sign.
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
    }

    /**
     * A missing path is neither a file nor listable, so it counts 0. Directories add only their
     * files' sizes.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
