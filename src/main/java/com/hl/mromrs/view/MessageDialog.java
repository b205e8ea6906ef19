/*
 * Shows a centered message dialog four fifths of the display wide, with the layout and button ids
 * supplied by the caller. The layout must hold R.id.dialog_text and every clickable id. Clicks go
 * to the ButtonClickListener without closing the dialog, so the listener decides when to dismiss
 * it.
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
import android.widget.TextView;

import com.hl.mromrs.networkoptimize.R;

/**
 * 显示消息对话框
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int layoutId;
    private TextView messageView;
    private ButtonClickListener listener;
    private int[] clickableIds;

    public MessageDialog(Context context, int layoutId, int[] clickableIds) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.layoutId = layoutId;
        this.clickableIds = clickableIds;
    }

    /**
     * messageView is assigned only in onCreate, so this works only once the dialog has been
     * created, for example after show().
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setContentView(layoutId);
        messageView = findViewById(R.id.dialog_text);
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Integer math: a 1080-pixel-wide display gives (1080 * 4) / 5 = 864.
        p.width = (d.getWidth() * 4) / 5;
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(false);
        for (int id : clickableIds) {
            View v = findViewById(id);
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A listener must be set before any button is clicked.
        listener.onButtonClick(this, v);
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public interface ButtonClickListener {
        void onButtonClick(MessageDialog dialog, View button);
    }
}
