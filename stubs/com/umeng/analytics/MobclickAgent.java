// Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent): page and session statistics.
// No statistics service is here, so every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    /** Session pause (onPause). */
    public static void onPause(Context context) {
    }

    /** Session resume (onResume). */
    public static void onResume(Context context) {
    }

    /** Process end (onDestroy). */
    public static void onKillProcess(Context context) {
    }

    /** Page start. */
    public static void onPageStart(String page) {
    }

    /** Page end. */
    public static void onPageEnd(String page) {
    }
}
