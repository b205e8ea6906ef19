/*
 * Form dialog that collects server fields and hands them to the caller's Handler as an FtpClient.
 * The layout must contain all seven input ids and add_btn. Each press of add_btn builds a new
 * FtpClient from the current text and posts it as message 1, leaving the dialog open.
 */
package com.hl.mromrs.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.hl.mromrs.model.FtpClient;
import com.hl.mromrs.networkoptimize.R;

/**
 * 编辑服务器配置信息对话框, 单击确定时,把服务器配置信息通过指定的Handler发出
 */
public class ServerEditDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int layoutId;
    private EditText addressEdit;
    private EditText ipEdit;
    private EditText portEdit;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText latEdit;
    private EditText lonEdit;
    private Handler handler;

    public ServerEditDialog(@NonNull Context context, int layoutId, Handler handler) {
        // Uses the default dialog theme, not R.style.dialog_custom as the other dialogs do.
        super(context);
        this.context = context;
        this.layoutId = layoutId;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setContentView(layoutId);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        addressEdit = findViewById(R.id.address);
        ipEdit = findViewById(R.id.ip);
        portEdit = findViewById(R.id.port);
        usernameEdit = findViewById(R.id.username);
        passwordEdit = findViewById(R.id.password);
        latEdit = findViewById(R.id.lat);
        lonEdit = findViewById(R.id.lon);
        TextView addButton = findViewById(R.id.add_btn);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                // Values are passed as raw, untrimmed strings. An empty box yields an empty
                // string, and nothing is parsed or checked here.
                String address = addressEdit.getText().toString();
                String ip = ipEdit.getText().toString();
                String port = portEdit.getText().toString();
                String username = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String lat = latEdit.getText().toString();
                String lon = lonEdit.getText().toString();
                // The first argument is a fixed label, not user input.
                FtpClient ftpClient =  new FtpClient("自定义", address, ip, port, username, password, lat, lon);
                Message message = new Message();
                // Receivers identify the new server by what == 1 and read it from obj.
                message.what = 1;
                message.obj = ftpClient;
                // sendMessage queues the message for the Handler's looper, so the receiver runs
                // after this click returns.
                handler.sendMessage(message);
                break;
        }
    }
}
