package com.hl.mromrs.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts. Callable from any thread: off the main thread the toast is posted to the main Looper.
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 短时间提示
     */
    public static void show(Context context, String msg) {
        makeText(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 短时间提示 (same as show)
     */
    public static void showToast(Context context, String msg) {
        makeText(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 长时间提示
     */
    public static void showLong(Context context, String msg) {
        makeText(context, msg, Toast.LENGTH_LONG);
    }

    private static void makeText(final Context context, final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
