package com.peldafen.base;

import android.content.Context;

/**
 * Small values kept on disk in the app's SharedPreferences.
 */
public class Utils {

    public static void saveDiskData(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing is saved under key.
     */
    public static String readDiskData(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void clearDiskData(Context context, String fileName, String key) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
