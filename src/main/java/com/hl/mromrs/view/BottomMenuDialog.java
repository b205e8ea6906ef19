/*
 * Shows a menu dialog pinned to the bottom of the screen and stretched to the full display width,
 * using a layout and tappable item ids chosen by the caller. onCreate applies the custom style's
 * window animation, sizes the window and registers this dialog as the click listener of every
 * given id. A tap dismisses the dialog first and then hands the dialog and the tapped view to the
 * MenuClickListener.
 */
package com.hl.mromrs.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hl.mromrs.networkoptimize.R;

/**
 * 底部菜单对话框
 */
public class BottomMenuDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int layoutId;
    private MenuClickListener listener;
    /**
     * Each id must exist in layoutId, because the result of findViewById is used directly.
     */
    private int[] clickableIds;

    public BottomMenuDialog(Context context, int layoutId, int[] clickableIds) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.layoutId = layoutId;
        this.clickableIds = clickableIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        setContentView(layoutId);

        // The constructor's context must be an Activity, or this cast throws.
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);

        setCanceledOnTouchOutside(false);
        for (int id : clickableIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setListener(MenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // setListener must have been called before any tap, and the listener receives a dialog
        // that is already dismissed.
        dismiss();
        listener.onMenuClick(this, v);
    }

    public interface MenuClickListener {
        void onMenuClick(BottomMenuDialog dialog, View menuItem);
    }
}
