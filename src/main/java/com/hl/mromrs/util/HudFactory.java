package com.hl.mromrs.util;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class HudFactory {

    /**
     * Each call builds a new hud; nothing is cached, callers own it.
     */
    public static KProgressHUD create(Context context, String label) {
        KProgressHUD hud = KProgressHUD.create(context)
                .a(label)
                .c(2)
                .a(0.3f)
                .a(true)
                .f(800);

        return hud;
    }
}
