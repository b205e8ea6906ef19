/*
 * Builds, without showing, a cancellable KProgressHUD with the given label, 30% dim and an 800 ms
 * grace time that keeps it hidden for tasks finishing sooner.
 */
package com.hl.mromrs.util;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class HudFactory {

    public static KProgressHUD create(Context context, String label) {
        KProgressHUD hud = KProgressHUD.create(context)
                .setLabel(label)
                .setAnimationSpeed(2)
                .setDimAmount(0.3f)
                .setCancellable(true)
                .setGraceTime(800);

        return hud;
    }
}
