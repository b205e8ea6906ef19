/*
 * Checks the typed username and password, stores them with the login flag set to 0, and opens
 * TracingActivity once every required permission is held, asking first if needed; sign-in itself
 * happens later. A second link opens the register page.
 */
package com.hl.mromrs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;

import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.ToastUtil;

/**
 * 登录页：保存用户名和密码，由主界面的LoadingService在后台登录
 */
public class LoginActivity extends BaseActivity {

    private EditText userNameInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userNameInput = (EditText) findViewById(R.id.et_username);
        passwordInput = (EditText) findViewById(R.id.et_password);
        // Only the username is prefilled from the last save; the password field starts empty.
        userNameInput.setText(sharedPrefs.getString(AppConstants.KEY_USERNAME, ""));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // trim makes input of only spaces count as empty, so it is rejected.
                String userName = userNameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                if (userName.isEmpty() || password.isEmpty()) {
                    ToastUtil.show(this, "用户名和密码不能为空");
                    return;
                }
                // Saved before the permission check, so the credentials persist even if the user
                // then refuses the permissions.
                sharedPrefs.edit().putString(AppConstants.KEY_USERNAME, userName)
                        .putString(AppConstants.KEY_USERPWD, password)
                        .putInt(AppConstants.KEY_LOGIN, 0).apply();
                //主界面需要定位、电话和存储权限
                if (AppConstants.hasAllPermissions(this)) {
                    openMainPage();
                } else {
                    // Request code 2 is not read in onRequestPermissionsResult, which re-checks
                    // every permission directly.
                    ActivityCompat.requestPermissions(this, AppConstants.requiredPermissions, 2);
                }
                break;
            case R.id.tv_register:
                Intent intent = new Intent(this, UserActivity.class);
                intent.putExtra("url", AppConstants.registerUrl);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-checks the live permission state rather than grantResults, so a partial grant still
        // leads to the permission dialog.
        if (AppConstants.hasAllPermissions(this)) {
            openMainPage();
        } else {
            AppConstants.showPermissionDialog(this);
        }
    }

    private void openMainPage() {
        startActivity(new Intent(this, TracingActivity.class));
        // finish removes the login screen, so back from the main screen does not return here.
        finish();
        slideInFromRight();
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
}
