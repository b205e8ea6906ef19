/*
 * Shows the settings list and handles each entry: opening sub-screens, toggling automatic upload,
 * checking for a newer app version, and logging out. refreshData rebuilds the list, attaches the
 * click listener, creates the progress HUD and resumes analytics, while saveData and
 * releaseResources pause and tear these down. Item positions in the click switch depend on the
 * order in which loadItems adds entries, and index 7 is rewritten in place when the auto-upload
 * choice changes. The version check sends a GET whose response comes back through onSuccess to
 * parseVersionJson. The exit dialog reports a confirmed logout back through onDone.
 */
package com.hl.mromrs.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.hl.mromrs.adapter.UserItemAdapter;
import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.fragment.ExitDialogFragment;
import com.hl.mromrs.map.ActionListener;
import com.hl.mromrs.map.HttpCallback;
import com.hl.mromrs.model.UserItem;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.service.UploadService;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CacheUtil;
import com.hl.mromrs.util.HudFactory;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.ThreadPools;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.util.UpdateManager;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 系统设置界面
 */
public class SettingActivity extends BaseActivity implements View
        .OnClickListener, HttpCallback, ActionListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvItem;
    private KProgressHUD progressHud;
    /**
     * Order matters: the click handler maps positions 0 to 9 to actions, and the auto-upload
     * dialog updates the label at index 7.
     */
    private List<UserItem> items = new ArrayList<>();
    private UserItemAdapter itemAdapter;
    private ExitDialogFragment dialogFragment;
    private WebView webView;
    private AlertDialog.Builder dialog;
    private UpdateManager updateDialog;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        bindViews();
    }

    @Override
    public void refreshData() {
        loadItems();
        setupListeners();

        // A new HUD is created each time refreshData runs; clearCache shows and dismisses
        // whichever instance is current.
        progressHud = HudFactory.create(this, "");
        // Paired with MobclickAgent.onPause in saveData and onKillProcess in releaseResources so
        // analytics sessions follow the activity.
        MobclickAgent.onResume(this);
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void saveData() {
        if (webView != null) {
            webView.onPause();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public void releaseResources() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // The list is emptied and dropped together with the adapter and HUD, so nothing here may
        // touch them after release.
        items.clear();
        items = null;
        itemAdapter = null;
        progressHud = null;
        MobclickAgent.onKillProcess(this);
    }

    private void bindViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("设置");
        lvItem = (ListView) findViewById(R.id.lv_item);
    }

    private void setupListeners() {
        ivBack.setOnClickListener(this);
        // The positions below depend on the insertion order in loadItems; adding or moving an
        // entry there shifts every case after it.
        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://系统消息
                        Intent itSys = new Intent(SettingActivity.this, SystemInfoActivity.class);
                        startActivity(itSys);
                        break;
                    case 1://会员中心
                        Intent iVip = new Intent(SettingActivity.this, VipCenterActivity.class);
                        startActivity(iVip);
                        break;
                    case 2://系统日志
                        Intent it = new Intent(SettingActivity.this, LogActivity.class);
                        startActivity(it);
                        break;
                    case 3://作业参数
                        Intent itParams = new Intent(SettingActivity.this, WorkParamsActivity.class);
                        startActivity(itParams);
                        break;
                    case 4://设置图例参数
                        // Legend and sampling-rate settings open only while AppConstants.isLogging
                        // is true; otherwise a toast asks the user to log in and join VIP.
                        if (AppConstants.isLogging) {
                            Intent itLegend = new Intent(SettingActivity.this,
                                    SettingLegendActivity.class);
                            startActivity(itLegend);
                        } else {
                            ToastUtil.show(SettingActivity.this, "请确保已经登录并加入VIP会员");
                        }
                        break;
                    case 5://设置采集频率
                        if (AppConstants.isLogging) {
                            Intent itRate = new Intent(SettingActivity.this, SettingRateActivity
                                    .class);
                            startActivity(itRate);
                        }else{
                            ToastUtil.show(SettingActivity.this, "请确保已经登录并加入VIP会员");
                        }
                        break;
                    case 6://版本更新
                        // Each tap sends a new request; unlike the splash screen, this check has
                        // no once-only guard.
                        checkServerVersion();
                        break;
                    case 7://自动上传
                        showAutoUploadDialog();
                        break;
                    case 8://关于
                        Intent aboutIt = new Intent(SettingActivity.this, AboutActivity.class);
                        startActivity(aboutIt);
                        break;
                    case 9://退出系统
                        // The dialog fragment is created once and reused; its exit listener is
                        // this activity, so a confirmed exit arrives at onDone.
                        if (dialogFragment == null) {
                            dialogFragment = new ExitDialogFragment();
                            dialogFragment.setExitListener(SettingActivity.this);
                        }
                        dialogFragment.show(getSupportFragmentManager(), "exitdialog");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 加载listView的数据
     */
    private void loadItems() {
        // The auto-upload flag is stored under a key equal to the saved username, and defaults to
        // true when nothing is stored, so the label reads enabled until the user turns it off.
        boolean isAuto = sharedPrefs.getBoolean(sharedPrefs.getString("username", ""),
                true);
        // The list is rebuilt from scratch on each refresh, so repeated refreshData calls do not
        // duplicate entries.
        if (items.size()>0){
            items.clear();
        }
        items.add(new UserItem(R.mipmap.msg, getResources().getString(R.string.setting_item0)));
        items.add(new UserItem(R.mipmap.vip, "会员中心"));
        items.add(new UserItem(R.mipmap.log, getResources().getString(R.string.setting_item1)));
        items.add(new UserItem(R.mipmap.wp, getResources().getString(R.string.setting_item2)));
        items.add(new UserItem(R.mipmap.tuli, getResources().getString(R.string.setting_item3)));
        items.add(new UserItem(R.mipmap.pinlv, "设置采集频率"));
        items.add(new UserItem(R.mipmap.update, getResources().getString(R.string.setting_item4)));
        if (isAuto) {
            items.add(new UserItem(R.mipmap.upload, getResources().getString(R.string.autoup_y)));
        } else {
            items.add(new UserItem(R.mipmap.upload, getResources().getString(R.string.autoup_n)));
        }
        items.add(new UserItem(R.mipmap.about, getResources().getString(R.string.setting_item5)));
        items.add(new UserItem(R.mipmap.exit, getResources().getString(R.string.setting_item6)));

        // The adapter is created and attached only once; it keeps a reference to the same items
        // list that later refreshes refill.
        if (itemAdapter == null) {
            itemAdapter = new UserItemAdapter(this, items);
            lvItem.setAdapter(itemAdapter);
        }
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        // The cache is cleared on a pool thread while the HUD shows; dismissal and the toast are
        // posted back to the UI thread because view calls must run there.
        progressHud.show();
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CacheUtil.clear(SettingActivity.this);
                //切换主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHud.dismiss();
                        ToastUtil.show(SettingActivity.this, "清除完成");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                //返回到主界面
                finish();
                slideInFromLeft();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDone() {
        // Setting "login" to -1 is what the splash screen reads as logged out, so the next launch
        // goes to the login screen.
        sharedPrefs.edit().putInt("login", -1).apply();
        AppConstants.clearWebCookies();
        AppConstants.sessionId = null;
        // NEW_TASK together with CLEAR_TASK removes every existing activity, so back from the
        // login screen cannot reach settings or other screens of the old session.
        startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_CLEAR_TASK));
    }

    private void showAutoUploadDialog() {
        // The builder and both button listeners are created once and reused for later taps.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.notetitle));
            dialog.setMessage(getResources().getString(R.string.notetext));
            dialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Work happens only on a real change: if isAgreed is already true, Yes just
                    // keeps it true without restarting the service or rewriting the preference.
                    if (!AppConstants.isAgreed) {
                        Intent it = new Intent(SettingActivity.this, UploadService.class);
                        startService(it);
                        sharedPrefs.edit().putBoolean(sharedPrefs.getString("username"
                                , ""), true).commit();
                        // Index 7 is the auto-upload row; the adapter is given the list again so
                        // the row shows the new label.
                        items.get(7).setLabel(getResources().getString(R.string.autoup_y));
                        itemAdapter.setItems(items);
                    }
                    AppConstants.isAgreed = true;

                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Symmetric to Yes: the preference, label and running service change only when
                    // auto-upload was previously agreed.
                    if (AppConstants.isAgreed) {
                        sharedPrefs.edit().putBoolean(sharedPrefs.getString("username"
                                , ""), false).commit();
                        items.get(7).setLabel(getResources().getString(R.string.autoup_n));
                        itemAdapter.setItems(items);
                        Intent it = new Intent(SettingActivity.this, UploadService.class);
                        stopService(it);
                    }
                    AppConstants.isAgreed = false;
                }
            });
        }
        dialog.show();
    }

    /**
     * 请求服务器，检查版本
     */
    private void checkServerVersion() {
        // The shared httpManager is pointed at this activity, so the response arrives in this
        // class's onSuccess.
        httpManager.setCallback(this);
        httpManager.requestGet(AppConstants.appVersionUrl, "检查服务器apk版本号");
    }

    /**
     * 解析服务器版本信息
     */
    private void parseVersionJson(String result) {
        // Any parse problem, such as a missing key or a non-JSON body, shows "no update" and
        // returns before the version comparison.
        try {
            JSONObject jo = new JSONObject(result);
            remoteVersionCode = jo.getInt("version_code");
            remoteVersionName = jo.getString("version_name");
            forceUpdate = jo.getInt("force_update") > 0;
        } catch (Exception e) {
            DebugLog.log("错", e.getMessage());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(SettingActivity.this, "暂无更新");
                }
            });
            e.printStackTrace();
            return;
        }
        // Reached only when parsing worked.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any newer remote code prompts here, forced or not, e.g. local 5 and remote 6
                // shows the dialog with the server's forceUpdate flag, and equal codes show
                // "already latest"; a failed local lookup (-1) also leads to the prompt.
                if (getVersionCode() < remoteVersionCode) {
                    updateDialog = new UpdateManager(SettingActivity.this,
                            remoteVersionName, getVersionName(), forceUpdate);
                    updateDialog.showUpdatePrompt();
                } else {
                    ToastUtil.show(SettingActivity.this, "当前已是最新版本");
                }
            }
        });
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
            // -1 marks a failed lookup, which parseVersionJson treats as older than any remote
            // version of 0 or more.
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

    @Override
    public void onSuccess(Call call, Response response, String tag) {
        try {
            // Reading the body can throw IOException, which shows a request-failed toast;
            // parseVersionJson posts its own UI updates with runOnUiThread.
            String result = response.body().string();
            parseVersionJson(result);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.show(this, "网络请求失败");
        }
    }

    /**
     * Network failures of the version check are ignored here, so the user sees no message when the
     * server cannot be reached.
     */
    @Override
    public void onFailure(Call call, IOException e, String tag) {

    }
}
