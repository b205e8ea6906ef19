/*
 * Downloads cell engineering-parameter tables for the current carrier and the checked network
 * generations, imports them into the local database workDb, or drops them. The carrier, found by
 * substring in AppState.networkLabel, gives a table-name prefix, and tables are named prefix plus
 * "2G", "3G" or "4G". startUpdate builds one URL per checked box, and requestNext sends them one
 * at a time through the shared httpManager, tagging each with its generation. The tagged response
 * arrives in onSuccess, which gunzips the CSV, imports it with WorkParamImporter and then calls
 * requestNext again. requestIndex is the one counter that drives both the sequencing and the
 * completion checks.
 */
package com.hl.mromrs.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.db.WorkParamImporter;
import com.hl.mromrs.map.HttpCallback;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.HudFactory;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.TelephonyUtil;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.networkoptimize.R;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * 工参下载Activity
 */
public class WorkParamsActivity extends BaseActivity implements View.OnClickListener, HttpCallback {
    private ImageView backButton;
    private TextView updateButton, deleteButton, operatorView;
    /**
     * Order matters: list position i corresponds to netType i+2 in the request URL (2G, 3G, 4G).
     */
    private List<CheckBox> checkBoxes;
    /**
     * fullOperatorKey is the table-name prefix; tableName is reassigned for each response in
     * onSuccess.
     */
    private String fullOperatorKey, tableName;
    private KProgressHUD progressHud;
    private List<String> requestUrls;
    //线程切换时索引
    private int requestIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_params);
        initViews();
    }

    /**
     * 加载布局
     */
    private void initViews() {
        backButton = findViewById(R.id.iv_workback);
        updateButton = findViewById(R.id.tv_update);
        deleteButton = findViewById(R.id.tv_delete);
        operatorView = findViewById(R.id.operator);
        CheckBox checkBox2G = findViewById(R.id.cb_2g);
        CheckBox checkBox3G = findViewById(R.id.cb_3g);
        CheckBox checkBox4G = findViewById(R.id.cb_4g);
        checkBoxes = new ArrayList<>();
        checkBoxes.add(checkBox2G);
        checkBoxes.add(checkBox3G);
        checkBoxes.add(checkBox4G);
        // Pre-checks only the first generation found in the label; if none of 2G/3G/4G appears, no
        // box starts checked.
        selectNetworkCheckbox(AppState.networkLabel);
        //根据运营商确定工参key前缀 (delete uses it before any download)
        if (AppState.networkLabel.contains("移动")) {
            fullOperatorKey = "移动";
        } else if (AppState.networkLabel.contains("联通")) {
            fullOperatorKey = "联通";
        } else if (AppState.networkLabel.contains("电信")) {
            fullOperatorKey = "电信";
        } else {
            fullOperatorKey = "未知";
        }
        backButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Routes every httpManager response for this screen to onSuccess/onFailure along with the
        // generation tag.
        httpManager.setCallback(this);
        requestUrls = new ArrayList<>();
        progressHud = HudFactory.create(this, null);
        operatorView.setText(TelephonyUtil.simInfo.get("运营商"));
    }

    private void selectNetworkCheckbox(String s) {
        if (s.contains("2G"))
            checkBoxes.get(0).setChecked(true);
        else if (s.contains("3G"))
            checkBoxes.get(1).setChecked(true);
        else if (s.contains("4G"))
            checkBoxes.get(2).setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_workback:
                finish();
                slideInFromLeft();
                break;
            case R.id.tv_update://更新工参
                startUpdate();
                break;
            case R.id.tv_delete://清除本地工参
                clearLocalParams();
                break;

        }
    }

    @Override
    public void refreshData() {
        MobclickAgent.onResume(this);
    }

    @Override
    public void saveData() {

        MobclickAgent.onPause(this);
    }

    @Override
    public void releaseResources() {

        MobclickAgent.onKillProcess(this);
    }

    /**
     * 点击更新按钮后,开始更新逻辑,拼接URL等
     */
    private void startUpdate() {
        // Without a session id there is nothing to append as sid, so the download is refused.
        if(AppConstants.sessionId == null){
            ToastUtil.show(this,"当前处于离线使用状态");
            return;
        }
        progressHud.show();
        // Clearing the list and resetting the index before rebuilding keeps a repeated tap from
        // mixing in the previous run's URLs.
        requestUrls.clear();
        requestIndex = 0;
        int operatorIndex = AppConstants.carrierIndex(AppState.networkLabel);
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                // For example with 2G and 4G checked this yields two URLs ending "netType=2" and
                // "netType=4"; the sid parameter is appended later in requestNext.
                String request = AppConstants.allCellsUrl + "carrierType=" + operatorIndex + "&netType=" + (i + 2);
                requestUrls.add(request);
            }
        }
        if (requestUrls.size() > 0)
            requestNext();//开始第一次请求
        else {
            progressHud.dismiss();
            ToastUtil.show(this, "未选择工参类型");
        }
    }

    /**
     * 清除本地工参
     */
    private void clearLocalParams() {
        try {
            // All three generations for the carrier are dropped regardless of the checkboxes; an
            // exception from any drop skips the drops after it.
            workDb.dropTable(fullOperatorKey + "2G");
            workDb.dropTable(fullOperatorKey + "3G");
            workDb.dropTable(fullOperatorKey + "4G");
            ToastUtil.show(this, "本地清除工参完成");
        } catch (Exception e) {
            ToastUtil.show(this, "清除工参数据失败,请从设置->应用管理->网优俱乐部->清除数据");
            DebugLog.logError("删除工参标出错", e.getMessage());
        }
    }

    /**
     * 执行请求并判断是否已经请求完毕
     */
    private void requestNext() {
        // The tag is taken back out of the URL's netType value. The index is incremented even when
        // nothing is sent, which is how onSuccess detects the end: with two URLs the calls leave
        // it at 1, then 2, then 3.
        if (requestIndex < requestUrls.size()) {
            String url = requestUrls.get(requestIndex) + "&sid=" + AppConstants.sessionId;
            if(url.contains("netType=2")){
                httpManager.requestGet(url,"2G");
            }else if(url.contains("netType=3")){
                httpManager.requestGet(url,"3G");
            }else if(url.contains("netType=4")){
                httpManager.requestGet(url,"4G");
            }

        }

            requestIndex++;
    }

    @Override
    public void onFailure(Call call, IOException e, String netType) {
        // A failed request dismisses the HUD and ends the chain, since requestNext is not called
        // again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressHud.dismiss();
                ToastUtil.show(WorkParamsActivity.this, "网络请求失败");
            }
        });

    }

    @Override
    public void onSuccess(Call call, Response response, String netType) {
        // For example the prefix "移动" with tag "4G" imports into table "移动4G".
        tableName = fullOperatorKey + netType;
        InputStream inputStream = response.body().byteStream();
        try {
            // The body is expected to be gzip-compressed CSV, read through a 10 KB buffer;
            // importCsv returning false means the rows could not be parsed.
            GZIPInputStream ungzip = new GZIPInputStream(inputStream);
            BufferedReader in = new BufferedReader(new InputStreamReader(ungzip), 10 * 1024);
            if (!WorkParamImporter.importCsv(tableName, in, workDb)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(WorkParamsActivity.this, tableName + "工参解析错误");
                    }
                });
            }else if(requestIndex == requestUrls.size()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(WorkParamsActivity.this,"工参导入成功");
                    }
                });
            }
        } catch (Exception e) {
            DebugLog.logError("catch抛异常", tableName + "==" + e.getMessage());
            final String errMsg = e.getMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(WorkParamsActivity.this, "工参异常:" + errMsg);
                }
            });
        }finally {
            // The finally block advances to the next URL whether the import succeeded, failed or
            // threw. After the last one the index passes the list size, for example 3 greater than
            // 2, and the HUD is dismissed.
            requestNext();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(requestIndex > requestUrls.size()){
                        progressHud.dismiss();
                    }
                }
            });
        }
    }
}
