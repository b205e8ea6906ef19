/*
 * Runs a configured number of FTP transfer cycles on a pool thread and turns each cycle into a
 * LogFtpTable row, which is appended to the supplied LogCqtTable and saved through DbManager. The
 * transfer listeners write running totals into the eight double fields and publish status strings
 * into AppState before calling the CsvRecorder's appendLog. After each cycle the loop copies those
 * fields into the row and zeroes them. Progress and completion reach the UI as Handler messages.
 * setCallback must be called before start, since every reported transfer state calls the listener.
 */
package com.hl.mromrs.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogCqtTable;
import com.hl.mromrs.db.LogFtpTable;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.FtpClient;
import com.hl.mromrs.model.FtpTestConfig;
import com.hl.mromrs.model.LocationRecord;

import java.io.File;
import java.io.IOException;

public class FtpSpeedTest {

    private Context context;
    private CsvRecorder listener;
    private LocationRecord serverInfo;
    private LogCqtTable cqtTable;
    private LogFtpTable ftpTable;
    private FtpTestConfig testConfig;
    private Handler handler;
    private FtpClient ftpClient;
    private DbManager recordDb;
    /**
     * Running figures for the current cycle, written by the transfer callbacks: sizes in
     * megabytes, times in seconds and averages in megabits per second, while the max fields keep
     * the largest speed any callback reported. The loop zeroes them after each row is saved, so
     * one cycle's maximum never carries into the next.
     */
    double downloadSize, downloadTime, downloadAvgSpeed, downloadMaxSpeed,
            uploadSize, uploadTime, uploadAvgSpeed, uploadMaxSpeed;

    public FtpSpeedTest(Context context, LogCqtTable cqtTable, FtpTestConfig testConfig, Handler handler) {
        this.context = context;
        this.cqtTable = cqtTable;
        this.testConfig = testConfig;
        this.handler = handler;

        recordDb = DbManager.getInstance();
    }

    public void setCallback(CsvRecorder listener) {
        this.listener = listener;
    }

    public void start() {
        runTests();
    }

    private void runTests(){
        // All network work runs on the shared executor, so start returns at once and the caller
        // learns of completion only through message 33.
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                serverInfo = testConfig.getFtpServer();
                ftpClient = new FtpClient(serverInfo.getHost(), serverInfo.getPort(), serverInfo.getUsername(), serverInfo.getPassword());
                // The file name follows the configured size, so a size of 10 gives hltest_10.rar;
                // the upload reuses the same name and remote path.
                String fileName = "hltest_" + testConfig.getFileSize() + ".rar";
                String remote = "/\\DTTest/" + fileName;
                // Download stores the file in this directory and upload reads it back from there.
                String localDir = StorageUtil.init(context).getDtTestDir();
                int cycle = testConfig.getCycleNum();
                boolean isDown = testConfig.isDownload();
                // Cycles run one after another on the single FtpClient built from the configured
                // server.
                for (int i = 0; i < cycle; i++) {
                    // Each cycle is its own row.
                    ftpTable = new LogFtpTable();
                    ftpTable.setNetType(AppState.networkLabel);
                    ftpTable.setServiceName(serverInfo.getServerName());
                    // A download-only test leaves the upload fields at zero in the row. Otherwise
                    // the upload sends the file the download has just written, so the download
                    // must come first.
                    if (isDown) {
                        download(remote, localDir, fileName);
                    } else {
                        download(remote, localDir, fileName);
                        upload(remote, localDir, fileName);
                    }
                    // Setters without a suffix take the download figures and those ending in 1
                    // take the upload figures.
                    ftpTable.setTotal(downloadSize);
                    ftpTable.setTotal1(uploadSize);
                    ftpTable.setTime(downloadTime);
                    ftpTable.setTime1(uploadTime);
                    ftpTable.setAvrgSpeed(downloadAvgSpeed);
                    ftpTable.setAvrgSpeed1(uploadAvgSpeed);
                    ftpTable.setMaxSpeed(downloadMaxSpeed);
                    ftpTable.setMaxSpeed1(uploadMaxSpeed);

                    DebugLog.logError("记录FTP测试数据", ftpTable.toString());
                    // The row is kept in memory on the CQT record and also persisted, and only
                    // then are the accumulators cleared.
                    cqtTable.getFtpTables().add(ftpTable);
                    recordDb.saveLogFtpTable(ftpTable);
                    downloadSize = 0;
                    downloadTime = 0;
                    downloadAvgSpeed = 0;
                    downloadMaxSpeed = 0;
                    uploadSize = 0;
                    uploadTime = 0;
                    uploadAvgSpeed = 0;
                    uploadMaxSpeed = 0;
                }
                // Sent once after all cycles, whether or not any transfer succeeded; a cycle count
                // of zero sends it straight away.
                handler.sendEmptyMessage(33);
            }
        });
    }

    /**
     * Failures reach the log either as callback states or through the catch, where the exception
     * message becomes AppState.resultStatus.
     */
    private void download(String remote, String localdir, final String fileName) {
        try {
            ftpClient.downloadFile(remote, localdir, fileName, new FtpClient.DownloadListener() {
                @Override
                public void onProgress(String state, double percentage, FtpClient.TransferProgress progress, File file) {

                    if (progress != null) {
                        // Bytes become megabytes and milliseconds become seconds. For example,
                        // 5,242,880 bytes after 2,000 ms gives 5.0 MB over 2.0 s and an average of
                        // 5.0*8/2.0 = 20 Mbit/s. A zero elapsed time yields Infinity or NaN in
                        // double arithmetic rather than an exception.
                        downloadSize = progress.getBytes() * 1. / 1024 / 1024;
                        downloadTime = progress.getElapsedTime() * 1. / 1000;
                        downloadAvgSpeed = downloadSize * 8 / downloadTime;
                        // The maximum tracks the raw speed reported by FtpClient rather than a
                        // value recomputed here.
                        if (downloadMaxSpeed < progress.getSpeed()) {
                            downloadMaxSpeed = progress.getSpeed();
                        }
                    }

                    // Each FtpClient state string maps to a status code in AppState with a fresh
                    // timestamp, and appendLog records that snapshot; any other state only updates
                    // the figures above.
                    switch (state) {
                        case "ftp连接成功":
                            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                            AppState.resultStatus = "FTP_CONNECT_SUCCESSS";
                            listener.appendLog();
                            break;
                        case "ftp连接失败":
                            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                            AppState.resultStatus = "FTP_CONNECT_FAI";
                            listener.appendLog();
                            break;
                        case "ftp文件正在下载":
                            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                            AppState.resultStatus = "FTP_DOWN_LOADING";
                            // Only the in-progress state copies the raw speed, byte count and
                            // elapsed time into AppState for the log line.
                            AppState.downloadSpeed = String.format("%.2f", progress.getSpeed());
                            AppState.downloadBytes = String.valueOf(progress.getBytes());
                            AppState.downloadElapsedTime = String.valueOf(progress.getElapsedTime());
                            listener.appendLog();

                            // Message 3 carries download progress as one comma-separated string of
                            // percentage, seconds, average and maximum, for example
                            // 50.0,2.0,20.00,35.50.
                            Message message1 = new Message();
                            message1.what = 3;
                            message1.obj = String.format("%.1f,%.1f,%.2f,%.2f", percentage, downloadTime, downloadAvgSpeed, downloadMaxSpeed);
                            handler.sendMessage(message1);
                            break;
                        case "ftp文件下载成功":
                            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                            AppState.resultStatus = "FTP_DOWN_SUCCESS";
                            listener.appendLog();
                            break;
                        case "ftp文件下载失败":
                            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                            AppState.resultStatus = "FTP_DOWN_FAIL";
                            listener.appendLog();
                            break;
                        case "ftp断开连接":
                            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                            AppState.resultStatus = "FTP_DISCONNECT_SUCCESS";
                            listener.appendLog();
                            break;

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
            AppState.resultStatus = e.getMessage();
            listener.appendLog();
            DebugLog.logError("exception", "==" + e.getMessage());
        }
    }

    private void upload(String remote, String localdir, String fileName) {
        // This is the file the preceding download stored under localdir.
        File file = new File(localdir + "/" + fileName);
        // If the file is missing, no transfer is attempted, the user gets a toast, and the upload
        // fields stay zero for this cycle.
        if (file.exists()) {
            try {
                ftpClient.uploadFile(remote, file, new FtpClient.UploadListener() {
                    @Override
                    public void onProgress(String state, double percentage, FtpClient.TransferProgress progress, File file) {

                        if (progress != null) {
                            uploadSize = progress.getBytes() * 1. / 1024 / 1024;
                            uploadTime = progress.getElapsedTime() * 1. / 1000;
                            uploadAvgSpeed = uploadSize * 8 / uploadTime;
                            if (uploadMaxSpeed < progress.getSpeed()) {
                                uploadMaxSpeed = progress.getSpeed();
                            }
                        }

                        // Mirrors the download mapping, using the upload status codes.
                        switch (state) {
                            case "ftp连接成功":
                                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                                AppState.resultStatus = "FTP_CONNECT_SUCCESSS";
                                listener.appendLog();
                                break;
                            case "ftp文件正在上传":
                                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                                AppState.resultStatus = "FTP_UPLOAD_LOADING";
                                AppState.uploadSpeed = String.format("%.2f", progress.getSpeed());
                                AppState.uploadBytes = String.valueOf(progress.getBytes());
                                AppState.uploadElapsedTime = String.valueOf(progress.getElapsedTime());
                                listener.appendLog();

                                // Message 4 is the upload counterpart of message 3, with the same
                                // field order.
                                Message message2 = new Message();
                                message2.what = 4;
                                message2.obj = String.format("%.1f,%.1f,%.2f,%.2f", percentage, uploadTime, uploadAvgSpeed, uploadMaxSpeed);
                                handler.sendMessage(message2);
                                break;
                            case "ftp连接失败":
                                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                                AppState.resultStatus = "FTP_CONNECT_FAI";
                                listener.appendLog();
                                break;
                            case "ftp文件上传成功":
                                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                                AppState.resultStatus = "FTP_UPLOAD_SUCCESS";
                                listener.appendLog();
                                break;
                            case "ftp文件上传失败":
                                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                                AppState.resultStatus = "FTP_UPLOAD_FAIL";
                                listener.appendLog();
                                break;
                            case "ftp断开连接":
                                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                                AppState.resultStatus = "FTP_DISCONNECT_SUCCESS";
                                listener.appendLog();
                                break;
                        }
                    }
                });
            } catch (IOException e) {
                DebugLog.logError("up exception", "==" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(context, "本地测试文件不存在");
        }
    }
}
