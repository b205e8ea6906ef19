package com.hl.mromrs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class DebugLog {
    private static boolean debugEnabled;
    /**
     * Writes only while debugEnabled is true.
     */
    public static void logError(String tag, String err) {
        if (debugEnabled) {
            Log.e(tag, err);
        }
    }
    /**
     * Writes an info line, only while debugEnabled is true.
     */
    public static void log(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }
    /**
     * Returns false if reading the application info throws; otherwise it reports FLAG_DEBUGGABLE.
     */
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        try {
            ApplicationInfo appinfo = ctx.getApplicationInfo();
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            /*debuggable variable will be set based on the
              "android:debuggable" attribute of application tag in AndroidManifest.xml */
        } catch (Exception e) {
        }

        return debuggable;
    }
}
