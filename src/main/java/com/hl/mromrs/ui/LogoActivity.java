/*
 * Runs the splash screen: it checks storage permission, asks the server for the current app
 * version, and then either shows an update prompt or plays the welcome animation that routes to
 * login or the main screen. refreshData starts the chain with checkStoragePermission. Both a
 * granted permission and a device below Android M lead to checkServerVersion, which the
 * versionChecked flag lets run once. The HTTP callbacks then hop to the UI thread and end in
 * either UpdateManager or playWelcomeAnimation. The loginState read in onCreate decides, when the
 * animation ends, which screen opens.
 */
package com.hl.mromrs.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import okhttp3.Call;
import okhttp3.Response;

import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.map.HttpCallback;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.NetUtil;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.util.UpdateManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：检查读写权限和服务器版本后播放启动动画
 */
public class LogoActivity extends BaseActivity implements HttpCallback {

    private View rootView;
    /**
     * Value of the "login" preference, defaulting to -1; the animation listener treats -1 as not
     * logged in and 0 as logged in, and any other value opens no screen.
     */
    private int loginState;

    private UpdateManager updateDialog;
    private boolean autoCheck;
    /**
     * 是否强制更新
     */
    private boolean forceUpdate; //false:不强制 true:强制
    /**
     * 远程apk-version_code
     */
    private int remoteVersionCode;
    /**
     * 远程apk-version_name
     */
    private String remoteVersionName;
    private int retryCount;
    private WebView webView;
    /**
     * Set before the request is sent, so later calls to checkServerVersion return early even if
     * the first request fails.
     */
    private boolean versionChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_logo, null);
        setContentView(rootView);
        // Read once at creation, so a login change made while this activity is alive is not seen
        // until it is recreated.
        loginState = sharedPrefs.getInt("login", -1);
        AppState.versionName = getVersionName();
        AppState.simCard = "SIM1";
    }

    /**
     * 检测读写权限
     */
    private void checkStoragePermission() {
        // Runtime permission requests exist only from Android M onward; older devices skip
        // straight to the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lists = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.
                    permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (lists.size() > 0) {
                // Request code 1 must match the case handled in onRequestPermissionsResult; the
                // version check then continues from that callback instead of here.
                ActivityCompat.requestPermissions(this, lists.toArray(new String[lists.size()])
                        , 1);
            } else {
                checkServerVersion();
            }
        } else {
            checkServerVersion();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is checked, which matches the single permission requested;
                // an empty result array, as after a cancelled dialog, counts as denied and closes
                // the app.
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    checkServerVersion();
                } else {
                    ToastUtil.show(this, "没有获取读写权限，APP退出");
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求服务器，检查版本
     */
    private void checkServerVersion() {
        // 权限回调和随后的onResume都会走到这里，只检查一次
        if (versionChecked) {
            return;
        }
        versionChecked = true;
        // The shared httpManager delivers its result to this activity's onSuccess or onFailure;
        // the tag string travels with the request.
        httpManager.setCallback(this);
        httpManager.requestGet(AppConstants.appVersionUrl,"检查服务器apk版本号");
    }

    @Override
    public void onFailure(Call call, IOException exception, String tag) {
        // The message is taken before switching threads; whatever the failure, the splash still
        // continues to the animation, so an unreachable server never blocks startup.
        final String message = exception.getMessage();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("版本检查异常", message);
                playWelcomeAnimation();
            }
        });
    }

    @Override
    public void onSuccess(Call call, Response response, String tag) {
        try {
            // This callback is not assumed to be on the UI thread, which is why every UI action
            // below is posted with runOnUiThread.
            String result = response.body().string();
            JSONObject jo = new JSONObject(result);
            remoteVersionCode = jo.getInt("version_code");
            remoteVersionName = jo.getString("version_name");
            // Any positive force_update value counts as forced, e.g. 1 or 2 gives true and 0 gives
            // false.
            forceUpdate = jo.getInt("force_update") > 0;
        } catch (final JSONException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(LogoActivity.this, "暂无更新");
                }
            });
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether parsing worked or not; on a parse failure the fields keep their earlier
            // values, so with the defaults (false, 0) the splash just plays the animation.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An update prompt appears only when the update is forced and the installed
                    // code is lower, e.g. local 5, remote 7, force_update 1; with force_update 0
                    // and the same codes the animation plays and no prompt is shown.
                    if (forceUpdate) {
                        // getVersionCode returns -1 when the package lookup fails, which is lower
                        // than any remote code of 0 or more and so also triggers the prompt.
                        if (getVersionCode() < remoteVersionCode) {
                            updateDialog = new UpdateManager(LogoActivity.this,
                                    remoteVersionName, getVersionName(), forceUpdate);
                            updateDialog.showUpdatePrompt();
                        } else {
                            playWelcomeAnimation();
                        }
                    } else {
                        playWelcomeAnimation();
                    }
                }
            });
        }
    }

    @Override
    public void refreshData() {
        // The permission and version chain starts here rather than in onCreate.
        checkStoragePermission();
    }

    @Override
    public void saveData() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void releaseResources() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 播放APP的启动动画
     */
    public void playWelcomeAnimation() {
        ToastUtil.show(this, "打开GPS,提高定位精准度");
        if (webView != null) {
            webView.onResume();
        }
        // The listener is attached after startAnimation; routing happens only in onAnimationEnd,
        // so the next screen opens after the welcome animation finishes.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.welcom);
        rootView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (loginState) {
                    case -1:
                        //没有登录，进入登录界面
                        startActivityAndFinish(LoginActivity.class);
                        break;
                    case 0:
                        //网络可用时进入主界面，否则重新登录
                        if (NetUtil.isNetworkAvailable(connectivityManager, LogoActivity.this)) {
                            openMainPage();
                        } else {
                            ToastUtil.show(LogoActivity.this, "请连接网络,重新登陆");
                            startActivityAndFinish(LoginActivity.class);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void startActivityAndFinish(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
        // The splash is finished right after launching the target, so back navigation from the
        // target does not return here.
        finish();
        slideInFromRight();
    }

    /**
     * 打开主界面,判断当前是否拥有全部权限
     */
    private void openMainPage() {
        // If permissions are missing, the activity stays open and shows the permission dialog
        // instead of navigating.
        if (AppConstants.hasAllPermissions(this)) {
            //有全部权限
            startActivityAndFinish(TracingActivity.class);
        } else {
            //没有全部权限
            ToastUtil.show(this, "允许权限后登录");
            AppConstants.showPermissionDialog(this);
        }
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private int getVersionCode() {
        try {
            String packageName = this.getPackageName();
            return this.getPackageManager().getPackageInfo(packageName,
                    0).versionCode;
        } catch (Exception e) {
            // -1 marks a failed lookup; callers compare it against the remote code.
            return -1;
        }
    }

    /**
     * 获取当前版本的版本名
     */
    private String getVersionName() {
        try {
            String packageName = this.getPackageName();
            return this.getPackageManager().getPackageInfo(packageName,
                    0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
