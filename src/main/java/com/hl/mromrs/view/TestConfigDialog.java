/*
 * Dialog for choosing and configuring either a voice-call test or an FTP transfer test, which
 * returns the chosen settings through ConfirmListener. The two checkboxes act as one exclusive
 * choice, and three text views open a shared drop-down whose items come from the options list.
 * Radio buttons and drop-down picks update ftpConfig at once, while the edit boxes are read only
 * in submit. submit fills both configs from the non-blank boxes, picks a server if none was
 * chosen, and passes one config object to the listener without dismissing the dialog.
 */
package com.hl.mromrs.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.hl.mromrs.adapter.DropdownListAdapter;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.CellIdentity;
import com.hl.mromrs.model.FtpTestConfig;
import com.hl.mromrs.model.LocationRecord;
import com.hl.mromrs.model.TransferStats;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.util.FtpServerDb;
import com.hl.mromrs.util.NetworkUtils;
import com.hl.mromrs.util.TelephonyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试配置对话框, 设置语音呼叫测试或者FTP测试的配置信息
 */
public class TestConfigDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int layoutId;
    private ConfirmListener listener;
    /**
     * One list is reused by every drop-down. Each load method clears and refills it before
     * showPopup builds an adapter over it, so it holds only one drop-down's items at a time.
     */
    private List<String> options = new ArrayList<>();
    /**
     * Its order matches the server names placed in options, so one drop-down position indexes both
     * lists.
     */
    private List<LocationRecord> services;
    private ListView listView;
    /**
     * A new window is created each time a drop-down opens, and it is dismissed after a pick.
     */
    private PopupWindow popupWindow;
    private InputMethodManager inputMethodManager;
    private EditText phoneEdit;
    private EditText cycleIndexEdit;
    private EditText callIntervalEdit;
    private EditText callTimeEdit;
    private EditText ftpCycleEdit;
    private TextView serviceChooseView;
    private TextView fileSizeView;
    private TextView threadView;

    private RadioButton downloadRadio;
    private RadioButton downUploadRadio;

    private CheckBox speechTestCheck;
    private CheckBox ftpTestCheck;

    // 语音呼叫测试配置
    private CellIdentity callConfig;

    // FTP测试配置
    private FtpTestConfig ftpConfig;

    public TestConfigDialog(@NonNull Context context, int layoutId) {
        super(context);
        this.context = context;
        this.layoutId = layoutId;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The servers are loaded once here, not each time the drop-down opens.
        services = FtpServerDb.loadServers();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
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
        speechTestCheck = findViewById(R.id.speech_test);
        phoneEdit = findViewById(R.id.phone_number);
        cycleIndexEdit = findViewById(R.id.cycle_index);
        callIntervalEdit = findViewById(R.id.call_interval);
        callTimeEdit = findViewById(R.id.call_time);

        ftpTestCheck = findViewById(R.id.ftp_test);
        serviceChooseView = findViewById(R.id.service_choose);
        ftpCycleEdit = findViewById(R.id.cycle_index1);
        fileSizeView = findViewById(R.id.file_size);
        threadView = findViewById(R.id.thread);
        downloadRadio = findViewById(R.id.download);
        downUploadRadio = findViewById(R.id.down_upload);

        speechTestCheck.setOnClickListener(this);
        ftpTestCheck.setOnClickListener(this);
        serviceChooseView.setOnClickListener(this);
        fileSizeView.setOnClickListener(this);
        threadView.setOnClickListener(this);
        downloadRadio.setOnClickListener(this);
        downUploadRadio.setOnClickListener(this);

        Button startDtButton = findViewById(R.id.start_dt);
        startDtButton.setOnClickListener(this);

        // 设置初始值
        String serviceNumber = TelephonyUtil.getServiceNumber(AppState.networkLabel).split(":")[1];
        phoneEdit.setText(serviceNumber);
        cycleIndexEdit.setText("3");
        callIntervalEdit.setText("10");
        callTimeEdit.setText("30");

        // These are fallback values. submit overwrites a field only when its box is not blank, so
        // a cleared box keeps the value given here, not the one first shown in the box.
        callConfig = new CellIdentity(serviceNumber, 10, 10, 60);
        // The server starts as null so that submit can pick one when the user never opens the
        // server drop-down.
        ftpConfig = new FtpTestConfig(null, 1, "5M", 1, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speech_test:
                // Setting the box checked after the click's own toggle keeps it checked even if it
                // was tapped while already checked. After either box is tapped, exactly one of the
                // two is selected.
                speechTestCheck.setChecked(true);
                ftpTestCheck.setChecked(false);
                break;
            case R.id.ftp_test:
                ftpTestCheck.setChecked(true);
                speechTestCheck.setChecked(false);
                break;
            case R.id.start_dt:
                submit();
                break;
            case R.id.service_choose:
                loadServices();
                showPopup(serviceChooseView, 9);
                popupWindow.showAsDropDown(serviceChooseView);
                break;
            case R.id.file_size:
                loadFileSizeOptions();
                showPopup(fileSizeView, 3);
                popupWindow.showAsDropDown(fileSizeView);
                break;
            case R.id.thread:
                loadThreadOptions();
                showPopup(threadView, 1);
                popupWindow.showAsDropDown(threadView);
                break;
            // Radio clicks write straight into ftpConfig. The other fields are read only at
            // submit.
            case R.id.download:
                ftpConfig.setDownload(true);
                break;
            case R.id.down_upload:
                ftpConfig.setDownload(false);
                break;
        }
    }

    private void submit() {
        // 语音呼叫测试
        if (!phoneEdit.getText().toString().trim().equals("")) {
            callConfig.setPhoneNum(phoneEdit.getText().toString().trim());
        }
        if (!cycleIndexEdit.getText().toString().trim().equals("")) {
            callConfig.setCycleNum(Integer.parseInt(cycleIndexEdit.getText().toString().trim()));
        }
        if (!callIntervalEdit.getText().toString().trim().equals("")) {
            callConfig.setCallInterval(Integer.parseInt(callIntervalEdit.getText().toString().trim()));
        }
        if (!callTimeEdit.getText().toString().trim().equals("")) {
            callConfig.setCallTime(Integer.parseInt(callTimeEdit.getText().toString().trim()));
        }

        // FTP测试
        if (!ftpCycleEdit.getText().toString().trim().equals("")) {
            ftpConfig.setCycleNum(Integer.parseInt(ftpCycleEdit.getText().toString().trim()));
        }
        // Uses the nearest server when TransferStats.latitude is non-zero, otherwise the first
        // one. Either way services must not be empty.
        if (ftpConfig.getFtpServer() == null) {
            // 没有选择服务器,则选择最近的
            if (TransferStats.latitude != 0) {
                LocationRecord nearest = NetworkUtils.findNearest(
                        new LatLng(TransferStats.latitude, TransferStats.longitude),
                        services);
                ftpConfig.setFtpServer(nearest);
            } else {
                ftpConfig.setFtpServer(services.get(0));
            }
        }
        // With no listener, nothing is reported. Any state other than the speech box being
        // checked, including neither box checked, sends ftpConfig.
        if (listener != null) {
            if (speechTestCheck.isChecked()) {
                listener.onConfirm(this, callConfig);
            } else {
                listener.onConfirm(this, ftpConfig);
            }
        }
    }

    // 弹出下拉框
    private void showPopup(final View anchor, int rows) {
        if (inputMethodManager != null) {
            // Hides the soft keyboard before the drop-down opens.
            inputMethodManager.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
        }
        View popupView = LayoutInflater.from(context).inflate(R.layout.service_listview, null);
        // The width matches the anchor and the height is the anchor's height times rows. For
        // example, a 40-pixel anchor with 9 rows gives 360 pixels.
        popupWindow = new PopupWindow(popupView, anchor.getWidth(), anchor.getHeight() * rows, true);
        final DropdownListAdapter adapter = new DropdownListAdapter(context, options);
        this.listView = popupView.findViewById(R.id.service_listview);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The anchor id picks which field the choice updates. For servers, position
                // indexes options and services, which share the same order.
                switch (anchor.getId()) {
                    case R.id.service_choose:
                        serviceChooseView.setText(options.get(position));
                        ftpConfig.setFtpServer(services.get(position));
                        break;
                    case R.id.file_size:
                        fileSizeView.setText(options.get(position));
                        ftpConfig.setFileSize(options.get(position));
                        break;
                    case R.id.thread:
                        threadView.setText(options.get(position));
                        // Thread options are numeric strings, so parseInt succeeds on the "1"
                        // entry.
                        ftpConfig.setThread(Integer.parseInt(options.get(position)));
                        break;
                }
                popupWindow.dismiss();
            }
        });
    }

    // 加载服务器
    private void loadServices() {
        options.clear();
        for (LocationRecord record : services) {
            // Names are added in services order, which keeps each option position aligned with its
            // services index.
            options.add(record.getServerName());
        }
    }

    // 加载文件大小选项
    private void loadFileSizeOptions() {
        options.clear();
        options.add("5M");
        options.add("50M");
        // The chosen label is stored as the file size string exactly as shown.
        options.add("500M");
    }

    // 加载线程
    private void loadThreadOptions() {
        options.clear();
        // Only one thread count is offered.
        options.add("1");
    }

    public interface ConfirmListener {
        /**
         * config is a CellIdentity for the voice test or an FtpTestConfig for the FTP test, and
         * callers tell them apart by type.
         */
        void onConfirm(TestConfigDialog dialog, Object config);
    }
}
