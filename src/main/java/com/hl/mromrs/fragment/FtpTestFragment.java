/*
 * Edits the FTP test settings held in the host activity's CQTTestTable, and checks new FTP servers
 * before adding them to the server list. Settings go from testTable into the views on resumeWork
 * and back on pauseWork, where blank fields get defaults. The service, file-size and thread fields
 * each open a dropdown built from the shared items list, which the matching fill method refills
 * first. Adding a server opens ServerEditDialog with the handler; a what-1 message carrying an
 * FtpClient starts a connect on the thread pool, and the result returns as message 2 or 3, which
 * closes the progress HUD.
 */
package com.hl.mromrs.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hl.mromrs.adapter.DropdownListAdapter;
import com.hl.mromrs.base.BaseServiceFragment;
import com.hl.mromrs.db.CQTTestTable;
import com.hl.mromrs.model.FtpClient;
import com.hl.mromrs.model.LocationRecord;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.CQTSettingActivity;
import com.hl.mromrs.util.FtpServerDb;
import com.hl.mromrs.util.HudFactory;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.ThreadPools;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.view.ServerEditDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FtpTestFragment extends BaseServiceFragment implements View.OnClickListener {

    private View rootView;

    private CQTTestTable testTable;

    private TextView serviceView;

    private EditText cycleInput;

    private TextView fileSizeView;

    private TextView threadView;

    private RadioButton downloadRadio, downUploadRadio;

    private TextView addServiceView;

    /**
     * Loaded once in onCreateView, so servers saved by the add-server check appear in the dropdown
     * only after the view is created again.
     */
    private List<LocationRecord> servers;

    private PopupWindow popupWindow;

    /**
     * One backing list for all three dropdowns: each fill method clears and refills it, and the
     * adapter from showPopup reads it. This keeps items.get(position) in the click listener
     * matched to the rows shown.
     */
    private List<String> items = new ArrayList<>();

    private ListView listView;

    private String tag = "FTPTestFragment";

    /**
     * Built on the thread that creates the fragment, normally the main thread, so messages 2 and 3
     * posted during the pool task show the toast and close the HUD on that thread. Message 1 comes
     * from ServerEditDialog, which receives this handler, and must carry an FtpClient in obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressHud.show();
                    final FtpClient ftpClient = (FtpClient) msg.obj;
                    // The connect runs on the pool so it does not block the handler's thread, and
                    // its listener touches no views, replying only through handler messages.
                    ThreadPools.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            ftpClient.connect(new FtpClient.UploadListener() {
                                @Override
                                public void onProgress(String msg, double percent, FtpClient.TransferProgress transferProgress, File localFile) {
                                    // Only the success and failure message strings are acted on;
                                    // other progress messages, and the percent, progress and file
                                    // arguments, are ignored.
                                    switch (msg) {
                                        case "ftp连接成功":
                                            // The row order is fixed: a custom label, server name,
                                            // host, port, username, password, latitude and
                                            // longitude, with the port and coordinates stored as
                                            // strings.
                                            List<String> list = new ArrayList<String>();
                                            list.add("自定义");
                                            list.add(ftpClient.getServerName());
                                            list.add(ftpClient.getHost());
                                            list.add(String.valueOf(ftpClient.getPort()));
                                            list.add(ftpClient.getUsername());
                                            list.add(ftpClient.getPassword());
                                            list.add(String.valueOf(ftpClient.getLatitude()));
                                            list.add(String.valueOf(ftpClient.getLongitude()));
                                            FtpServerDb.insertServers(list);
                                            handler.sendEmptyMessage(2);
                                            break;
                                        case "ftp连接失败":
                                            handler.sendEmptyMessage(3);
                                            break;
                                    }
                                }
                            });
                        }
                    });
                    break;
                case 2:
                    progressHud.dismiss();
                    ToastUtil.showToast(getActivity(), "服务器验证成功");
                    DebugLog.log("成功","服务器验证成功");
                    break;
                case 3:
                    progressHud.dismiss();
                    ToastUtil.showToast(getActivity(), "服务器验证失败，请检查原因后再添加");
                    DebugLog.log("失败","服务器验证失败，请检查原因后再添加");
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });
    private com.kaopiz.kprogresshud.KProgressHUD progressHud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_ftptest,container,false);
        servers = FtpServerDb.loadServers();
        // The cast ties this fragment to CQTSettingActivity, and any other host throws
        // ClassCastException here. The shared testTable is what loadSettings and saveSettings read
        // and write.
        testTable = ((CQTSettingActivity)getActivity()).getCqtTestTable();
        initViews();
        // Created in onCreateView, before any click can post message 1, which calls show on it.
        progressHud = HudFactory.create(getActivity(), "正在验证服务器");
        return rootView;
    }

    private void initViews(){
        serviceView = (TextView) rootView.findViewById(R.id.service_choose);
        cycleInput = (EditText) rootView.findViewById(R.id.cycle_index1);
        fileSizeView = (TextView) rootView.findViewById(R.id.file_size);
        threadView = (TextView) rootView.findViewById(R.id.thread);
        downloadRadio = (RadioButton) rootView.findViewById(R.id.download);
        downUploadRadio = (RadioButton) rootView.findViewById(R.id.down_upload);
        addServiceView = (TextView) rootView.findViewById(R.id.add_service);

        serviceView.setOnClickListener(this);
        fileSizeView.setOnClickListener(this);
        threadView.setOnClickListener(this);
        addServiceView.setOnClickListener(this);
    }

    @Override
    public void resumeWork() {
        loadSettings();
    }

    @Override
    public void pauseWork() {
        saveSettings();
    }

    @Override
    public void releaseWork() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.service_choose:
                fillServiceNames();
                // The second argument caps the popup height in anchor rows: nine for servers,
                // three for file sizes and one for the thread count.
                showPopup(serviceView,9);
                popupWindow.showAsDropDown(serviceView);
                break;
            case R.id.file_size:
                fillFileSizes();
                showPopup(fileSizeView,3);
                popupWindow.showAsDropDown(fileSizeView);
                break;
            case R.id.thread:
                fillThreadCounts();
                showPopup(threadView,1);
                popupWindow.showAsDropDown(threadView);
                break;
            case R.id.add_service:
                new ServerEditDialog(getActivity(),R.layout.dialog_add_service_layout,handler).show();
                break;
        }
    }

    private void fillServiceNames(){
        items.clear();
        for (LocationRecord model : servers){
            items.add(model.getServerName());
        }
    }

    private void fillFileSizes(){
        items.clear();
        items.add("5M");
        items.add("50M");
        items.add("500M");
    }

    private void fillThreadCounts(){
        items.clear();
        items.add("1");
    }

    /**
     * Each call replaces popupWindow with a new focusable window, so the caller must show it
     * afterwards. The height is the anchor height times maxCount; a 40-pixel anchor with maxCount
     * 9 gives a 360-pixel popup. A tapped row's text goes to the view whose id matches the anchor,
     * and then the popup closes.
     */
    private void showPopup(final View anchor,int maxCount){
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
        }
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.service_listview, null);
        popupWindow = new PopupWindow(popupView, anchor.getWidth(), anchor.getHeight() * maxCount, true);

        DropdownListAdapter adapter = new DropdownListAdapter(getActivity(), items);
        listView = (ListView) popupView.findViewById(R.id.service_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (anchor.getId()){
                    case R.id.service_choose:
                        serviceView.setText(items.get(position));
                        break;
                    case R.id.file_size:
                        fileSizeView.setText(items.get(position));
                        break;
                    case R.id.thread:
                        threadView.setText(items.get(position));
                        break;
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Empty fields fall back to defaults before saving. An empty cycle count, or one that does not
     * hold one to nine digits, becomes 1 and an empty file size becomes "5M".
     */
    private void saveSettings(){
        String serviceName = serviceView.getText().toString().trim();
        String cycleNum = cycleInput.getText().toString().trim();
        String fileSize = fileSizeView.getText().toString().trim();
        String threadNum = threadView.getText().toString().trim();
        // A blank server name falls back to a fixed default name.
        serviceName = serviceName.equals("") ? "山西服务器":serviceName;
        // The nine-digit cap keeps parseInt in range: the largest allowed entry, 999999999, is
        // below Integer.MAX_VALUE, while a ten-digit entry falls back to 1 and is never parsed.
        cycleNum = !cycleNum.matches("\\d{1,9}") ? "1":cycleNum;
        fileSize = fileSize.equals("") ? "5M":fileSize;
        // A blank thread count becomes "1", the only choice fillThreadCounts offers.
        threadNum = threadNum.equals("") ? "1":threadNum;
        testTable.setFtpServiceName(serviceName);
        testTable.setFtpCycleNum(Integer.parseInt(cycleNum));
        testTable.setFileSize(fileSize);
        testTable.setThread(Integer.parseInt(threadNum));
        if (downloadRadio.isChecked()){
            testTable.setDownload(true);
        }else {
            testTable.setDownload(false);
            // For upload-and-download the field is also reset to its default with setToDefault
            // before update(1L) writes the table.
            testTable.setToDefault("isDownload");
        }
        testTable.update(1L);
    }

    private void loadSettings(){
        serviceView.setText(testTable.getFtpServiceName());
        cycleInput.setText(String.valueOf(testTable.getFtpCycleNum()));
        fileSizeView.setText(testTable.getFileSize());
        threadView.setText(String.valueOf(testTable.getThread()));
        // Exactly one of the two radios is checked, based on the stored flag.
        if (testTable.isDownload()){
            downloadRadio.setChecked(true);
        }else {
            downUploadRadio.setChecked(true);
        }
    }
}
