/*
 * Runs an in-app update: a prompt dialog leads to a progress dialog, which starts a background
 * thread that downloads the APK from downloadUrl to external storage. The thread reports through
 * handler messages, so changes to dialogs and widgets happen on the thread that built the
 * UpdateManager. When the download completes, the file's package name and signatures are checked
 * against the installed app before the system installer opens and the activity finishes. The
 * forced flag removes the cancel button from the progress dialog and makes declining or a failure
 * close the activity; otherwise the code tries LogoActivity.playWelcomeAnimation and falls back to
 * finishing. The context is cast to Activity throughout, so it must be one.
 */
package com.hl.mromrs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.LogoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager {
    static String downloadUrl  = "http://gis.download.example/api/app_download";
    private AlertDialog promptDialog;    //提示是否更新
    private AlertDialog progressDialog;  //更新进度
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Set by the cancel button on the UI thread and read by the download loop, which stops after
     * its current write.
     */
    private boolean cancelled = false;
    private String saveDir;
    private String apkPath;
    /**
     * Written by the download thread and read when a msgProgress message is handled, so the bar
     * shows the latest value rather than the value at send time.
     */
    private int progress;

    private Context context;
    private String channel;
    private String version;
    private boolean forced;
    private String promptMessage = "发现新版本，是否现在更新。示例团队感谢大家的支持。";

    private static final int msgProgress = 1;//更新中
    private static final int msgDone     = 2;//更新完成
    private static final int msgError    = 3;//更新错误

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction must happen on a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgProgress:
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    break;
                case msgDone: //下载完毕后
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // A cancel tapped after the final read can still meet a posted msgDone; this
                    // check keeps that download from installing.
                    if(!cancelled) {
                        cancelled = false;
                        installApk();
                    }
                    break;
                case msgError:
                    Toast.makeText(context, "下载apk发生错误,版本更新失败", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    // If context is not a LogoActivity, the ClassCastException, like any other
                    // failure of the animation, ends in finish().
                    if (forced) {
                        ((Activity) context).finish();
                    } else {
                        try {
                            ((LogoActivity) context).playWelcomeAnimation();
                        } catch (Exception e) {
                            ((Activity) context).finish();
                        }
                    }
                    break;
            }
        }
    };

    public UpdateManager(Context context, String versionNew, String newChannel, boolean forceUpdate) {
        this.context = context;
        version = versionNew;
        channel = newChannel;
        forced = forceUpdate;
    }

    public void showUpdatePrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本：v" + version);
        builder.setMessage(promptMessage);
        builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgressDialog();
            }
        });

        // Declining a forced update finishes the activity.
        if (forced) {
            //强制更新，取消项为“下次更新”
            builder.setNegativeButton("下次更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            });
        }

        // Declining an optional update continues to the welcome animation, or finishes the
        // activity if that throws.
        if (!forced) {
            // 非强制升级，取消为“待会更新”
            builder.setNegativeButton("待会更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        ((LogoActivity) context).playWelcomeAnimation();
                    } catch (Exception e) {
                        ((Activity) context).finish();
                    }
                }
            });
        }
        promptDialog = builder.create();
        // Not cancelable, so back or a tap outside cannot dismiss it without a choice.
        promptDialog.setCancelable(false);
        promptDialog.show();
    }

    //显示下载进度对话框
    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新");

        //通过布局生成对话框主界面
        View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        builder.setView(view);

        if (!forced) {
            // Cancelling leaves the loop without posting msgDone or msgError, so nothing installs
            // and the partial file stays on disk.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    cancelled = true;
                }
            });
        }
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Starts only after the views are bound, so the first msgProgress finds progressBar and
        // progressText set.
        downloadApk();
    }

    //下载APK
    public  void downloadApk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    URL url = new URL(downloadUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    // Without a Content-Length the total is taken as 15 MiB, 15,728,640 bytes, so
                    // a 5 MiB download stops at 33% and a larger one passes 100%.
                    if(length < 0)
                        length = 15*1024*1024; //15M大小
                    inputStream = conn.getInputStream();
                    saveDir = getStoragePath() + "/updateAPK/";
                    File file = new File(saveDir);
                    if (!file.exists()) {
                        // mkdir creates only the last folder; its result is just logged, and if
                        // the folder is still missing the write below throws and takes the error
                        // path.
                        boolean dir = file.mkdir();
                        DebugLog.logError("创建文件夹", (dir ? "成功" : "失败"));

                    }
                    // An existing file for the same version is truncated and rewritten by
                    // FileOutputStream.
                    apkPath = saveDir + version +"示例团队.apk";
                    File updateFile = new File(apkPath);
                    outputStream = new FileOutputStream(updateFile);
                    byte[] buffer = new byte[1024];
                    int readPosition = 0;

                    do {
                        int readSize = inputStream.read(buffer);
                        // The final read returns -1, which must not count as a byte.
                        if (readSize > 0) readPosition += readSize;
                        // Division is done in float before the cast: 3,145,728 of 10,485,760 bytes
                        // gives 0.3, so progress is 30.
                        progress = (int)(((float)readPosition/length)*100);
                        DebugLog.logError("progress","=="+progress+"==="+length);
                        // 更新进度
                        handler.sendEmptyMessage(msgProgress);
                        if (readSize <= 0) {
                            // 读取结束，下载完成
                            outputStream.close();
                            // The stream is closed before the check so the whole file is on disk;
                            // a file that fails is deleted and reported as an error.
                            if (!hasMatchingSignature(apkPath)) {
                                updateFile.delete();
                                handler.sendEmptyMessage(msgError);
                                return;
                            }
                            handler.sendEmptyMessage(msgDone);
                            return;
                        }
                        // Writes only the bytes just read, since a read may fill only part of the
                        // buffer.
                        outputStream.write(buffer,0,readSize);
                    } while (!cancelled);

                } catch (Exception e) {
                    // Any exception, such as a failed connect, read or write, takes the error
                    // path.
                    handler.sendEmptyMessage(msgError);
                    e.printStackTrace();
                    DebugLog.logError("eeeeeeee",e.getMessage());
                } finally {
                    // Also after a cancel or a failed read or write.
                    try {
                        if (outputStream != null) outputStream.close();
                        if (inputStream != null) inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    //校验下载的APK与当前应用包名及签名一致
    private boolean hasMatchingSignature(String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Set equality ignores order and duplicates and relies on Signature.equals to compare
            // the signature bytes.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //获取SD卡的根目录
    public String getStoragePath() {
        String sdDir = null;
        boolean sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExit) {
            sdDir = Environment.getExternalStorageDirectory().toString();  //获取根目录
        } else {
            // Without mounted storage the toast is shown and null is returned.
            ToastUtil.showToast(context, "没有SD卡");
        }
        return sdDir;
    }

    //安装APK
    public void installApk() {
        File file = new File(apkPath);
        // Returns without any message if the file is missing.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.hl.mromrs.networkoptimize.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
        }
        // The activity finishes right after the installer is started.
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
