/*
 * Holds process-wide mutable state and settings as public static fields, plus three helpers: a
 * runtime-permission check with a dialog that sends the user to the app's settings page, a mapping
 * from carrier name text to an index, and clearing of WebView session cookies. The indicator names
 * and threshold arrays are parallel tables read by index. Each threshold array and each color
 * palette has six entries, one per band. The preference keys name entries in the user-info
 * preferences file. Nothing here synchronizes access, so fields are read and written directly by
 * any caller.
 */
package com.hl.mromrs.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.hl.mromrs.db.Legend;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {


    /**
     * Process-wide flags that start false; this class never changes them itself.
     */
    public static boolean isLogging = false;
    public static boolean isRecording = false;

    /**
     * Name of the preferences file the keys below are stored in; NetworkUtils.isVipWithin opens
     * the same file through the literal "userInfo".
     */
    public static final String PREF_NAME_USER_INFO = "userInfo"; // 文件名称
    public static final String KEY_LOGIN = "login";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_USERPWD = "userpwd";
    public static final String KEY_UPLOAD = "upload";



    public static String currentAddress;
    /**
     * Stays null until some caller assigns a session id.
     */
    public static String sessionId=null;

    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = -1;

    /**
     * Six ascending thresholds per indicator, stored as text so readers must parse them; the first
     * value is the lowest band's floor.
     */
    public static String[] rsrpLevels = {"-140", "-120", "-110", "-100", "-90", "-80"};
    public static String[] sinrLevels = {"-30", "-20", "-3", "1", "4.5", "13"};
    public static String[] rxlevLevels = {"-140", "-113", "-100", "-90", "-80", "-70"};
    /**
     * indicatorNames[i] names the thresholds in thresholdsByType[i], so both arrays must keep the
     * same order. thresholdsByType holds the same array objects, so editing an element of
     * rsrpLevels shows through it, but assigning a new array to rsrpLevels does not.
     */
    public static String[] indicatorNames = {"rsrp", "sinr", "rxlev"};
    public static String[][] thresholdsByType = {rsrpLevels, sinrLevels, rxlevLevels};

    /**
     * Not initialized here, so each is null until assigned.
     */
    public static Legend legendRsrp;
    public static Legend legendSinr;
    public static Legend legendRxlev;

    /**
     * Six colors per palette, one per threshold band, matching the six-entry threshold arrays.
     */
    public static int[] colorsPrimary = {Color.RED, 0xFFFF8000, Color.YELLOW, Color.BLUE, 0xFF0ECD42, Color.GREEN};
    public static int[] colorsSecondary = {0xFFBB0000, 0xFFFF42FF, 0xFFE19300, 0xFF0499DB, 0xFF43BD00, 0xFF008F51};
    //默认城市
    public static String defaultCity = "北京";
    /**
     * When true, NetworkUtils.computeStatistics divides the averaged SINR by 10, treating stored
     * values as tenths.
     */
    public static boolean useTenthDbmScale = false;

    /**
     * 维护Fragment 的List集合
     */
    public static List<Fragment> fragments = new ArrayList<Fragment>();
    public static boolean isAgreed = false;


    /**
     * Flags that start false; nothing in this class sets or reads them.
     */
    public static boolean rsrpMissing = false;
    public static boolean rsrqMissing = false;
    //current fragment
    public static Fragment currentFragment;

    public static boolean sinrMissing = false;
    //注册地址
    public static String registerUrl = "http://www.signalsite.example/?/m/register/";
    //登陆地址
    public static String loginUrl = "http://www.signalsite.example/?/account/ajax/login_process/";
    //同步登录
    public static String syncLoginUrl = "http://www.signalsite.example/?/account/sync_login/";
    //官方网址
    public static String webBaseUrl = "http://www.signalsite.example/?/m/";
    //考试网址
    public static String kaoshiUrl = "http://kaoshi2.signalsite.example";
    //获取sid
    public static String sidUrl = "http://gis.signalsite.example/api/getSid";
    //基站数据
    public static String allCellsUrl = "http://gis.signalsite.example/api/allCells?";
    //logs
    public static String logsUrl = "http://gis.signalsite.example/api/logs?";
    //上传日志
    public static String logUploadUrl = "http://gis.signalsite.example/api/log_upload?sid=";
    //app版本号更新检测网址
    public static String appVersionUrl = "http://gis.signalsite.example/api/appVersion";
    //获取福利领取网址
    public static String fuliUrl = "http://fuli.signalsite.example";
    //公众号网址
    public static String articleUrl = "https://mp.weixin.qq.com/s/g1UwUs2fbDiC_-vZGSaBVg";
    //判断用户是否Vip
    public static String isVipUrl = "http://gis.signalsite.example/api/isVipByusername?sid=";
    //邀请试用Vip
    public static String inviteVipUrl = "http://gis.signalsite.example/api/invittryVip?sid=";
    //是否已被邀请
    public static String isInviteUrl = "http://gis.signalsite.example/api/isInvite?sid=";

    /**
     * Diagnosis - needed application permissions
     */
    public static String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
    };

    /**
     * Diagnosis - permissions check
     */
    public static boolean hasAllPermissions(final Activity activity) {
        // Stops at the first permission not granted, so the result is true only when every entry
        // of requiredPermissions is granted.
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Diagnosis - permissions dialog if failed
     */
    public static void showPermissionDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("没有授予权限,请到 “应用信息 -> 权限” 中授予！");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent localIntent = new Intent();
                // Opens the system details page for this app, addressed by a "package:<name>" URI.
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                // NEW_TASK lets the settings screen start in its own task. NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents list once the
                // user leaves.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                localIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                activity.startActivity(localIntent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Refusing also finishes the calling activity, so callers must expect it to close
                // when permissions are declined.
                activity.finish();
            }
        });

        builder.show();

    }

    /**
     * Returns 0 when none of the three carrier names is a substring, else 1, 2 or 3 for the first
     * match in the order tested. For example, a string holding the second name but not the first
     * gives 2.
     */
    public static int carrierIndex(String provider) {
        int carrierIndex = 0;
        if (provider.contains("移动")) {
            carrierIndex = 1;
        } else if (provider.contains("联通")) {
            carrierIndex = 2;
        } else if (provider.contains("电信")) {
            carrierIndex = 3;
        }
        return carrierIndex;
    }

    /**
     * 清除webcookie
     */
    public static void clearWebCookies() {
        // Only session cookies are removed; persistent cookies stay in the shared CookieManager.
        CookieManager cm = CookieManager.getInstance();
        //允许保存cookies
        cm.setAcceptCookie(true);
        //清除会话cookies
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the removal is asynchronous, and the callback's handler does
            // nothing. The method can therefore return before cookies are gone, and no caller is
            // told the outcome.
            cm.removeSessionCookies(new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    handleResult((Boolean) o);
                }

                public void handleResult(Boolean isSuccess) {

                }
            });
        } else {
            // Older platforms use the synchronous call, which finishes before returning.
            cm.removeSessionCookie();
        }
    }
}
