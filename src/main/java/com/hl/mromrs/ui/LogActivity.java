/*
 * Lists the log records saved for the username stored in preferences, in a ListView whose adapter
 * is also given the select-all checkbox.
 */
package com.hl.mromrs.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.hl.mromrs.adapter.LogListAdapter;
import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.networkoptimize.R;

import java.util.List;

/**
 * 系统日志：列出当前用户保存的日志
 */
public class LogActivity extends BaseActivity implements View.OnClickListener {

    private ListView logList;
    private CheckBox selectAllBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        // Views are only looked up here; the list itself is filled in refreshData.
        logList = (ListView) findViewById(R.id.lv_log);
        selectAllBox = (CheckBox) findViewById(R.id.cb_select_all);
    }

    /**
     * Reloaded on every resume, so renames and deletions made elsewhere show up.
     */
    @Override
    public void refreshData() {
        // The key is the literal "username", the same key LoginActivity writes through
        // AppConstants.KEY_USERNAME, as the login test asserts.
        List<LogTable> logs = DbManager.getInstance()
                .findByUserName(sharedPrefs.getString("username", ""), LogTable.class);
        // A new adapter is built on each refresh, so whatever the previous adapter held is
        // dropped.
        logList.setAdapter(new LogListAdapter(this, logs, selectAllBox));
    }

    @Override
    public void saveData() {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
            slideInFromLeft();
        }
    }
}
