package com.hl.mromrs.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper
 */

public class PreferencesHolder {
    private static SharedPreferences prefs;

    /**
     * Only the first call's prefsName is used; later calls return that same file whatever name
     * they pass.
     */
    public static SharedPreferences getPreferences(Context context, String prefsName) {
        if (prefs == null) {
            synchronized ("lock") {
                if (prefs == null) {
                    prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }
}
