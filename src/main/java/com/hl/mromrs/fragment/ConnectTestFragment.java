/*
 * Edits the connectivity part of a CQT test setup. It holds a cycle count stored on the activity's
 * CQTTestTable, and a list of service URLs from the database whose connect-default flag one
 * checkbox switches all on or all off. resumeWork restores the input and the checkbox from stored
 * values, and pauseWork writes the cycle count back. The loaded flag gates the checkbox listener,
 * so only user changes, not restoreSettings, write to the database.
 */
package com.hl.mromrs.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hl.mromrs.base.BaseServiceFragment;
import com.hl.mromrs.db.CQTTestTable;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.ServiceTable;
import com.hl.mromrs.adapter.WebServiceAdapter;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.CQTSettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接性业务CQT测试配置页面
 * Fragment与数据库进行交互,并显示UI给用户
 */

public class ConnectTestFragment extends BaseServiceFragment implements View.OnClickListener {
    /**
     * Owned by CQTSettingActivity and fetched in onCreateView, so this fragment must be hosted by
     * that activity or the cast fails.
     */
    private CQTTestTable testTable;
    private String tag = ConnectTestFragment.class.getSimpleName();
    private View rootView;
    private ListView serviceList;
    private CheckBox allCheckBox;
    private EditText indexInput;
    private ImageView addButton;
    /**
     * False until restoreSettings finishes, and false again after saveSettings; while it is false,
     * toggling allCheckBox writes nothing.
     */
    private boolean loaded = false;
    private DbManager dbManager;
    private WebServiceAdapter adapter;
    /**
     * The adapter is given this same list instance, so clearing and refilling it changes what the
     * adapter shows.
     */
    private List<ServiceTable> services = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_connect_test, container, false);
        //获得数据库实例
        dbManager = DbManager.getInstance();
        //加载测试项对应的数据库表;测试核心参数在此
        testTable = ((CQTSettingActivity) getActivity()).getCqtTestTable();
        bindViews();
        setupList();
        DebugLog.logError(tag, "onCreateView");
        return rootView;
    }

    private void bindViews() {
        allCheckBox = (CheckBox) rootView.findViewById(R.id.all_checkbox);
        indexInput = (EditText) rootView.findViewById(R.id.test_index);
        serviceList = (ListView) rootView.findViewById(R.id.web_list);
        addButton = (ImageView) rootView.findViewById(R.id.add_webservice);
        bindListeners();
    }

    private void bindListeners() {
        //控制下属列表是否全选监听器
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
//                如果列表项已初始化完成
                if (loaded) {
                    // Each service is updated by its url, so every row sharing that url gets the
                    // same flag.
                    if (isChecked) {
//                        控制更新所有列表项checkbox
                        for (ServiceTable service : services) {
                            service.setConnectDefault(true);
                            service.updateAll("url = ?", service.getUrl());
                        }
                    } else {
//                       更新所有列表项至默认状态
                        for (ServiceTable service : services){
                            service.setConnectDefault(false);
                            service.setToDefault("connectDefault");
                            service.updateAll("url = ?", service.getUrl());
                        }
                    }
                    // Passes the list back, and notifyDataSetChanged redraws the rows so their
                    // checkboxes follow the new flags.
                    adapter.setServices(services);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //软键盘完成按钮点击监听器,点击后,会去除EditText的焦点,并关闭EditText控制的软键盘
        indexInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                DebugLog.logError(tag, "编辑完成,失去焦点");
                hideKeyboard(indexInput);
                indexInput.clearFocus();
                // Returning false leaves the action unhandled, so the editor's default handling
                // still runs after the keyboard is hidden.
                return false;
            }
        });

        //绑定增加新WebService servlet地址的监听器
        addButton.setOnClickListener(this);
    }

    private void setupList() {
        services.clear();
        // Reads every stored ServiceTable row; the clear above keeps repeated calls from
        // duplicating entries.
        List<ServiceTable> serviceItems = dbManager.findAll(ServiceTable.class);
        services.addAll(serviceItems);
        adapter = new WebServiceAdapter(getActivity(),dbManager, services, false);
        serviceList.setAdapter(adapter);

    }

    /**
     * 在BaseServiceFragment的生命周期方法onResume()中被调用
     */
    @Override
    public void resumeWork() {
        restoreSettings();
    }

    /**
     * Make back up of user modifications.
     * 在BaseServiceFragment的生命周期方法onPause()中被调用
     */
    @Override
    public void pauseWork() {
        saveSettings();
    }

    @Override
    public void releaseWork(){

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add_webservice:
                onAddClicked();
                break;
            default:
                break;
        }
    }

    private void onAddClicked(){
        DebugLog.logError(tag, "弹出自定义Dialog,添加自定义HTTP服务器");
        ToastUtil.show(getContext(), "功能正在开发中...");
    }

    /**
     * 保存CQT测试子项测试指标到数据库中
     */
    private void saveSettings() {
        String str = indexInput.getText().toString().trim();
        // Empty input, or input that does not hold one to nine digits, falls back to 3 cycles.
        if (!str.matches("\\d{1,9}")) {
            str = "3";
        }
        // The nine-digit limit keeps parseInt below Integer.MAX_VALUE: "999999999" parses, ten
        // digits fall back to 3, and "007" parses as 7.
        testTable.setConnectCycleNum(Integer.parseInt(str));
        //保存指标
        testTable.update(1L);
        // Reset so that the checkbox change made by the next restoreSettings is not taken as a
        // user action.
        loaded = false;
    }

    /**
     * 恢复CQT测试子项测试指标值从数据库中
     */
    private void restoreSettings() {
        indexInput.setText(String.valueOf(testTable.getConnectCycleNum()));
        // Starts checked and unchecks at the first service whose flag is off; with no services it
        // stays checked. loaded is still false here, so these setChecked calls do not update the
        // database.
        allCheckBox.setChecked(true);
        for (ServiceTable service : services) {
            if (!service.isConnectDefault()) {
                allCheckBox.setChecked(false);
                break;
            }
        }
        loaded = true;
    }
}
