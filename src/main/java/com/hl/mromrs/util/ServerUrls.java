package com.hl.mromrs.util;

/**
 * 服务器地址设置: points every server URL of the app (AppConstants and UpdateManager) at one base
 * address, e.g. the local server stand-in on http://127.0.0.1:port, so no run calls the named hosts.
 */
public class ServerUrls {

    /**
     * @param base 服务器根地址, without a trailing slash, e.g. "http://127.0.0.1:8080"
     */
    public static void pointApp(String base) {
        AppConstants.registerUrl = base + "/?/m/register/";
        AppConstants.loginUrl = base + "/?/account/ajax/login_process/";
        AppConstants.syncLoginUrl = base + "/?/account/sync_login/";
        AppConstants.webBaseUrl = base + "/?/m/";
        AppConstants.kaoshiUrl = base + "/kaoshi";
        AppConstants.sidUrl = base + "/api/getSid";
        AppConstants.allCellsUrl = base + "/api/allCells?";
        AppConstants.logsUrl = base + "/api/logs?";
        AppConstants.logUploadUrl = base + "/api/log_upload?sid=";
        AppConstants.appVersionUrl = base + "/api/appVersion";
        AppConstants.fuliUrl = base + "/fuli";
        AppConstants.isVipUrl = base + "/api/isVipByusername?sid=";
        AppConstants.inviteVipUrl = base + "/api/invittryVip?sid=";
        AppConstants.isInviteUrl = base + "/api/isInvite?sid=";
        UpdateManager.downloadUrl = base + "/api/app_download";
    }
}
