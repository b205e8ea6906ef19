/*
 * Edits the web part of the CQT test: which stored HTTP servers are selected and how many cycles
 * to run. Servers are read from the database into services once when the view is created and shown
 * through WebServiceAdapter. resumeWork syncs the cycle field and the select-all box to stored
 * state, then sets dataReady. pauseWork saves the cycle count and clears dataReady, which the
 * select-all listener checks before it writes anything.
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

import com.hl.mromrs.adapter.WebServiceAdapter;
import com.hl.mromrs.base.BaseServiceFragment;
import com.hl.mromrs.db.CQTTestTable;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.ServiceTable;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.CQTSettingActivity;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WebTestFragment extends BaseServiceFragment implements View.OnClickListener{

    private String tag = "WebTestFragment";
    private View rootView;
    private CheckBox allCheckBox;
    private EditText indexInput;
    private ListView webList;
    private ImageView addButton;

    private WebServiceAdapter webAdapter;
    /**
     * Backing list for webAdapter; the select-all listener changes these rows in place and saves
     * them.
     */
    private List<ServiceTable> services = new ArrayList<>();
    /**
     * Stays false while refreshAllCheck sets the checkbox, so its setChecked calls do not rewrite
     * every server row.
     */
    private boolean dataReady = false;
    private DbManager dbManager;
    private CQTTestTable testTable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_web_test, container, false);
        dbManager = DbManager.getInstance();
        testTable = ((CQTSettingActivity)getActivity()).getCqtTestTable();
        initViews();
        loadServices();

        DebugLog.logError(tag,"onCreateView");

        return rootView;
    }

    private void initViews(){

        allCheckBox = (CheckBox)rootView.findViewById(R.id.all_checkbox);
        indexInput = (EditText)rootView.findViewById(R.id.test_index);
        webList = (ListView)rootView.findViewById(R.id.web_list);
        addButton = (ImageView)rootView.findViewById(R.id.add_webservice);

        bindListeners();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners(){

        // Applies the select-all state to every server: each row's webDefault is set and saved,
        // then the adapter redraws.
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // 判断数据是否加载完毕
                if(dataReady){
                    if(isChecked){
                        // 更新web服务器列表的选择状态
                        for(ServiceTable service : services){
                            service.setWebDefault(true);
                            // The update matches rows by url, so all rows sharing a url get the
                            // same value.
                            service.updateAll("url = ?",service.getUrl());
                        }
                    }else{
                        for(ServiceTable service : services){
                            service.setWebDefault(false);
                            // Clearing also calls setToDefault on the webDefault column before the
                            // row is saved.
                            service.setToDefault("webDefault");
                            service.updateAll("url = ?",service.getUrl());
                        }
                    }
                    // 通知适配器更新显示
                    webAdapter.setServices(services);
                    webAdapter.notifyDataSetChanged();

                }
            }
        });
        // 软键盘完成编辑的回调
        indexInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                DebugLog.logError(tag,"编辑完成,失去焦点");
                hideKeyboard(indexInput);
                indexInput.clearFocus();
                // Returning false leaves the action unconsumed, so the keyboard's own handling
                // still runs.
                return false;
            }
        });

        addButton.setOnClickListener(this);
    }
    /**
     * 加载服务器数据
     */
    private void loadServices(){

        services.clear();
        // Database rows replace any previous contents; the adapter is built on this same list
        // together with dbManager.
        List<ServiceTable> serviceTables = dbManager.findAll(ServiceTable.class);
        services.addAll(serviceTables);
        webAdapter =  new WebServiceAdapter(getActivity(),dbManager,services,true);
        webList.setAdapter(webAdapter);
        DebugLog.logError("initData","========================");


    }

    @Override
    public void resumeWork() {
        refreshAllCheck();
    }

    @Override
    public void pauseWork() {
        saveCycle();

    }

    @Override
    public void releaseWork() {

    }

    private void showAddDialog(){

        DebugLog.logError(tag,"弹出自定义Dialog,添加自定义HTTP服务器");
        ToastUtil.show(getContext(),"功能正在开发中...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.add_webservice:
                showAddDialog();
                break;
        }
    }

    /**
     * 保存CQT设置
     */
    private void saveCycle(){

        String index = indexInput.getText().toString().trim();
        // An empty field, or one that does not hold one to nine digits, saves 1 cycle.
        String cycle = !index.matches("\\d{1,9}") ? "1" : index;

        testTable.setWebCycleNum(Integer.parseInt(cycle));
        // Written to the record with id 1, the same record the voice settings use.
        testTable.update(1L);
        // 标记为未初始化完毕状态
        dataReady = false;
    }

    private void refreshAllCheck(){

        // The field is filled from the stored count before dataReady is set.
        indexInput.setText(String.valueOf(testTable.getWebCycleNum()));
        // The box ends up checked only when every server is selected; an empty list leaves it
        // checked.
        allCheckBox.setChecked(true);
        for(ServiceTable service : services){
            if(!service.isWebDefault()){
                allCheckBox.setChecked(false);
                break;
            }
        }
        // 标记为初始化完毕状态
        dataReady = true;

    }
}
