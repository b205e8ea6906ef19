/*
 * Empties the app's cache directory by deleting each entry depth first, leaving the directory
 * itself in place.
 */
package com.hl.mromrs.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache.
 */
public class CacheUtil {

    /**
     * 清除缓存: deletes everything in the app's cache directory.
     */
    public static void clear(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFile(f);
            }
        }
    }

    /**
     * Children go before the file itself, since a non-empty directory cannot be deleted; listFiles
     * gives null for a plain file, which ends the recursion.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
