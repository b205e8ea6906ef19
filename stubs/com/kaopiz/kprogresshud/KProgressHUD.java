// Stand-in for KProgressHUD (com.kaopiz.kprogresshud): a small progress dialog, a spinner with an optional
// label. Any thread may show or dismiss it: the dialog work runs on the main thread.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String label;
    private int animationSpeed = 1;
    private float dimAmount;
    private boolean cancellable;
    private int graceTimeMs;
    private Dialog dialog;
    /** Shown, or waiting out its grace time; guarded by this. */
    private boolean showing;

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (KProgressHUD.this) {
                if (!showing) {
                    return;
                }
            }
            if (dialog == null) {
                dialog = buildDialog();
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    };

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (KProgressHUD.this) {
                if (showing) {
                    return;
                }
            }
            mainHandler.removeCallbacks(showRunnable);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    public KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Text under the spinner; null or empty shows none. */
    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    /** Kept; the platform spinner turns at its own speed. */
    public KProgressHUD setAnimationSpeed(int speed) {
        this.animationSpeed = speed;
        return this;
    }

    /** How much the screen behind is dimmed, 0..1. */
    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /** Whether back cancels the HUD. */
    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    /** The dialog appears only if still wanted after this many milliseconds. */
    public KProgressHUD setGraceTime(int graceTimeMs) {
        this.graceTimeMs = graceTimeMs;
        return this;
    }

    public KProgressHUD show() {
        synchronized (this) {
            if (showing) {
                return this;
            }
            showing = true;
        }
        mainHandler.removeCallbacks(showRunnable);
        if (graceTimeMs > 0) {
            mainHandler.postDelayed(showRunnable, graceTimeMs);
        } else {
            runOnMain(showRunnable);
        }
        return this;
    }

    /** True from show() until dismiss() or cancel, including the grace time. */
    public synchronized boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        synchronized (this) {
            showing = false;
        }
        runOnMain(dismissRunnable);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private Dialog buildDialog() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(0xCC, 0x33, 0x33, 0x33));
        bg.setCornerRadius(10 * density);
        box.setBackground(bg);
        box.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(label)) {
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextColor(Color.WHITE);
            text.setPadding(0, pad / 2, 0, 0);
            box.addView(text);
        }
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(box);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(dimAmount);
        }
        d.setCancelable(cancellable);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                synchronized (KProgressHUD.this) {
                    showing = false;
                }
            }
        });
        return d;
    }
}
