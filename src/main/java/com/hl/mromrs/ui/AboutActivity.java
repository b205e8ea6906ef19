/*
 * Shows the app's version name on the about screen and closes from the back button; the
 * BaseActivity refresh, save and release hooks are left empty.
 */
package com.hl.mromrs.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.networkoptimize.R;

/**
 * 关于：应用名称、图标和版本号
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView versionText = (TextView) findViewById(R.id.tv_version);
        try {
            // The version name is read from this package's own PackageInfo; flag 0 asks for no
            // extra package details.
            versionText.setText("版本：v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package manager cannot find this package under its own name.
            versionText.setText("版本：未知");
        }
    }

    @Override
    public void refreshData() {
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
