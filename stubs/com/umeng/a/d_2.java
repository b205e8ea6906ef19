// Stand-in for the Umeng analytics agent (imported under its obfuscated name com.umeng.a.d_2): page and
// session statistics. No statistics service is here, so every call does nothing.
package com.umeng.a;

import android.content.Context;

public final class d_2 {

    private d_2() {
    }

    /** Session pause (onPause). */
    public static void a(Context context) {
    }

    /** Session resume (onResume). */
    public static void b(Context context) {
    }

    /** Process end (onDestroy). */
    public static void c(Context context) {
    }

    /** Page start. */
    public static void a(String page) {
    }

    /** Page end. */
    public static void b(String page) {
    }
}
