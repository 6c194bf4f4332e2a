package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * Sizes and clears the app's own data folders.
 */
public class CacheClear {

    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    /**
     * Total bytes of the files under file (or of file itself); 0 when it does not exist.
     */
    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * Bytes below 1024 as "<n>B" ("0B", "512B"); above, one decimal in the largest unit that keeps
     * the value at 1 or more: "12.5KB", "1.2MB", "3.0GB", up to TB.
     */
    public static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }

    /**
     * Deletes everything in the app's cache, files and databases folders (the folders stay);
     * shared_prefs is kept.
     */
    public static void cleanApplicationDataNoSP(Context context) {
        Log.i("heartbeatfishoverseas", "清除应用数据");
        deleteContents(context.getCacheDir());
        deleteContents(context.getFilesDir());
        deleteContents(new File(context.getApplicationInfo().dataDir, "databases"));
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
