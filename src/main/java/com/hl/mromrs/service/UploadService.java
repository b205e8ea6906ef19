/*
 * Periodically uploads the current user's logs that have not yet been sent, as long as the network
 * is available. onCreate registers this service as the listener of the shared HeartbeatTimer, and
 * onStartCommand starts the timer. Each tick calls onAction, which moves the work to the shared
 * thread pool, checks connectivity, asks DbManager for this user's rows marked not uploaded and
 * passes them to uploadAll. uploadAll builds each URL from AppConstants.logUploadUrl plus the
 * sessionId stored by LoadingService. uploadLog then posts the log file and optional image as an
 * asynchronous OkHttp multipart request, and marks the row uploaded only when the reply contains
 * success.
 */
package com.hl.mromrs.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.map.ActionCallback;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.HeartbeatTimer;
import com.hl.mromrs.util.HttpManager;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.NetUtil;
import com.hl.mromrs.util.PreferencesHolder;
import com.hl.mromrs.util.ThreadPools;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * 在指定时间间隔检查是否有未上传的log,且网络可用,若有则自动上传这些log
 */
public class UploadService extends Service implements ActionCallback {
    private ExecutorService executor;
    private SharedPreferences preferences;
    /**
     * Read once in onCreate, so a different user logging in later does not change which rows this
     * running service uploads.
     */
    private String username;
    private DbManager logDatabase;
    private ConnectivityManager connectivityManager;
    /**
     * The shared timer singleton: this service registers itself as the listener and stops the
     * timer in onDestroy.
     */
    private HeartbeatTimer uploadScheduler;
    private OkHttpClient httpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * 初始化偏好文件
         */
        preferences = PreferencesHolder.getPreferences(this, "userInfo");
        username = preferences.getString("username", "nukown");

        /**
         * 初始化log数据库
         */
        logDatabase = DbManager.getInstance();

        /**
         * 初始化网络连接类
         */
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        /**
         * 获取定时上传任务并设置回调
         */
        uploadScheduler = HeartbeatTimer.getInstance();
        // The listener must be set before start() in onStartCommand so that every tick reaches
        // onAction.
        uploadScheduler.setTickListener(this);

        /**
         * 获取线程池
         */
        executor = ThreadPools.getExecutor();

        /**
         * 获取OkHttpClient实例
         */
        httpClient = HttpManager.getInstance().getClient();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        uploadScheduler.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        DebugLog.logError("上传服务destory", "====");
        if (uploadScheduler != null) {
            // Stopping the shared timer ends the periodic uploads; the field is set to null so
            // that a second stop is skipped.
            uploadScheduler.stop();
            uploadScheduler = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onAction() {
        // Ticks only queue work; the connectivity check and the database query run on a pool
        // thread, not on the timer's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean networkAvailable = NetUtil.isNetworkAvailable(connectivityManager,
                        UploadService.this);
                if (networkAvailable) {
                    // Only this user's rows whose upload flag is false are sent. A row whose
                    // request has not yet been answered is still false and can be sent again by
                    // the next tick.
                    List<LogTable> logTables = logDatabase.findByUserNameAndUpload(username,
                            false, LogTable.class);
                    uploadAll(logTables);
                }
            }
        });
    }

    /**
     * 上传所有没上传的log,所有没上传的logTable
     */
    private void uploadAll(List<LogTable> logTables) {
        // An empty list sends nothing. sessionId is read again for each log, so a SID stored
        // partway through the loop applies to the remaining uploads.
        for (LogTable logTable : logTables) {
            try {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(AppConstants.logUploadUrl);
                urlBuilder.append(AppConstants.sessionId);
                uploadLog(logTable, urlBuilder.toString());
            } catch (UnsupportedEncodingException e) {
                DebugLog.logError("自动上传出现异常", e.getMessage());
                e.printStackTrace();
                // UnsupportedEncodingException can only come from URL-encoding the name; the first
                // one ends the loop, and the remaining logs wait for the next tick.
                break;
            }
        }
    }

    /**
     * 上传log文件和对应的截图
     *
     * @param log Log配置文件对象
     * @param url 上传服务器地址
     */
    public void uploadLog(final LogTable log, String url) throws UnsupportedEncodingException {
        MediaType stream = MediaType.parse("application/octet-stream");
        MediaType imageType = MediaType.parse("image/png");
        File file = new File(log.getFilePath());
        // A File body is read only when the request is written, so a log file missing at that
        // moment makes the call fail through onFailure.
        RequestBody fileBody = RequestBody.create(stream, file);
        DebugLog.logError("上传的图片路径", "==" + log.getImagePath());
        RequestBody imageBody = null;
        //截图路径存在但文件找不到时不允许上传
        if (log.getImagePath() == null) {
            imageBody = RequestBody.create(null, "");
        } else if (log.getImagePath().equals("")) {
            imageBody = RequestBody.create(null, "");
        } else {
            File image = new File(log.getImagePath());
            // A set image path whose file no longer exists skips this log; it stays not-uploaded
            // and is tried again on every tick.
            if (!image.exists()) {
                DebugLog.logError("wifi上传", "找不到对应的平面图,室分log不完整");
                return;
            }
            imageBody = RequestBody.create(imageType, image);
        }

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("file", file.getName(), fileBody);
        bodyBuilder.addFormDataPart("name", URLEncoder.encode(log.getName(), "UTF-8"));
        // logType is "1" when the image path is null or empty and "4" otherwise, using the same
        // test that chose the image body above.
        if (log.getImagePath() == null) {
            bodyBuilder.addFormDataPart("logType", "1");
        } else if (log.getImagePath().equals("")) {
            bodyBuilder.addFormDataPart("logType", "1");
        } else {
            bodyBuilder.addFormDataPart("logType", "4");
        }
        // The loadimg part is always sent, empty when there is no image, and it carries the log
        // file's name rather than the image's.
        bodyBuilder.addFormDataPart("loadimg", file.getName(), imageBody);
        Request request = new Request.Builder().url(url).post(bodyBuilder.build()).build();
        // enqueue returns immediately; uploadAll does not wait, so all the requests of one tick
        // can be in flight at once.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.logError("WIFI自动上传请求失败", "==" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String string = response.body().string();
                    JSONObject jsonObject = new JSONObject(string);
                    // The body must parse as JSON first, otherwise the catch below logs it and the
                    // row stays not-uploaded; success is then decided by the word appearing
                    // anywhere in the text.
                    if (string.contains("success")) {
                        logDatabase.setLogTableUpload(true, log.getName(), log);
                        int logSize = jsonObject.getInt("logSize");
                        DebugLog.logError("WiFI上传成功", log.getName() + "上传成功，共计" + logSize + "条");
                    } else {
                        int errorCode = jsonObject.getInt("e_code");
                        // An e_code of -1 is only logged as a missing login state; no new login is
                        // started here.
                        if (errorCode == -1) {
                            DebugLog.logError("WiFi上传错误", "未获取登录状态，请重新登录");
                        } else {
                            String errorMsg = jsonObject.getString("error");
                            DebugLog.logError("WiFi上传错误", log.getName() + "上传失败:" + errorMsg);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logError("WiFi上传异常", "==" + e.getMessage());
                }

            }
        });
    }
}
