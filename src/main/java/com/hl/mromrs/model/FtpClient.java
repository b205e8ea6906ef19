package com.hl.mromrs.model;

import com.hl.mromrs.util.DebugLog;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * FTP客户端 (commons-net): connects, logs in, downloads or uploads one file and disconnects,
 * reporting each step to the listener as one of the state texts below, which the callers switch
 * on. Every transfer opens its own session in passive, binary mode and closes it at the end.
 */
public class FtpClient {
    private static final String CONNECT_SUCCESS = "ftp连接成功";
    private static final String CONNECT_FAIL = "ftp连接失败";
    private static final String DOWNLOADING = "ftp文件正在下载";
    private static final String DOWNLOAD_SUCCESS = "ftp文件下载成功";
    private static final String DOWNLOAD_FAIL = "ftp文件下载失败";
    private static final String UPLOAD_SUCCESS = "ftp文件上传成功";
    private static final String UPLOAD_FAIL = "ftp文件上传失败";
    private static final String DISCONNECT = "ftp断开连接";
    private static final int TIMEOUT = 30 * 1000;
    private static final int BUFFER_SIZE = 10240;

    private String host;
    private String port;
    private String username;
    private String password;
    private String serverName;
    private String latitude;
    private String longitude;
    private FTPClient ftp;

    public FtpClient(String host, int port, String username, String password) {
        this.host = host;
        this.port = String.valueOf(port);
        this.username = username;
        this.password = password;
    }

    /**
     * A server typed in by the user, in FtpServerDb's column order. The port stays text until a
     * connect parses it. type is not kept; address is kept as serverName, and lat and lon as
     * latitude and longitude.
     */
    public FtpClient(String type, String address, String ip, String port, String username, String password, String lat, String lon) {
        this.serverName = address;
        this.host = ip;
        this.port = port;
        this.username = username;
        this.password = password;
        this.latitude = lat;
        this.longitude = lon;
    }

    public String getServerName() {
        return serverName;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Checks the server: logs in, reports "ftp连接成功" or "ftp连接失败", and closes the session
     * again ("ftp断开连接").
     */
    public void connect(UploadListener listener) {
        if (open(listener)) {
            close(listener);
        }
    }

    /**
     * Downloads remotePath into localDir/localFileName, reporting "ftp文件正在下载" every 5 percent
     * (every MB when the server gives no size) and then "ftp文件下载成功" or "ftp文件下载失败".
     * A failed connect reports "ftp连接失败" and downloads nothing. Only a local file that cannot
     * be created is thrown.
     */
    public void downloadFile(String remotePath, String localDir, String localFileName, DownloadListener listener) throws IOException {
        if (!open(listener)) {
            return;
        }
        File localFile = new File(localDir, localFileName);
        try {
            OutputStream out = new FileOutputStream(localFile);
            TransferProgress progress = null;
            boolean done = false;
            try {
                long size = remoteSize(remotePath);
                InputStream in = ftp.retrieveFileStream(remotePath);
                if (in != null) {
                    try {
                        progress = copy(in, out, size, listener, localFile);
                    } finally {
                        in.close();
                    }
                    done = ftp.completePendingCommand();
                }
            } catch (IOException e) {
                DebugLog.logError("ftp下载失败", e.getMessage());
            } finally {
                out.close();
            }
            if (done) {
                listener.onProgress(DOWNLOAD_SUCCESS, 100, progress, localFile);
            } else {
                listener.onProgress(DOWNLOAD_FAIL, 0, null, localFile);
            }
        } finally {
            close(listener);
        }
    }

    /**
     * Uploads localFile to remotePath. Progress ("ftp文件正在上传") comes from ProgressInputStream;
     * then "ftp文件上传成功" or "ftp文件上传失败". A local file that cannot be read is thrown
     * before connecting.
     */
    public void uploadFile(String remotePath, File localFile, UploadListener listener) throws IOException {
        InputStream file = new FileInputStream(localFile);
        try {
            if (!open(listener)) {
                return;
            }
            boolean done = false;
            try {
                done = ftp.storeFile(remotePath,
                        new ProgressInputStream(new BufferedInputStream(file), listener, localFile));
            } catch (IOException e) {
                DebugLog.logError("ftp上传失败", e.getMessage());
            }
            listener.onProgress(done ? UPLOAD_SUCCESS : UPLOAD_FAIL, done ? 100 : 0, null, localFile);
            close(listener);
        } finally {
            file.close();
        }
    }

    /**
     * Connects and logs in; a bad port, a refused connection or a refused login all report
     * "ftp连接失败".
     */
    private boolean open(DownloadListener listener) {
        ftp = new FTPClient();
        ftp.setConnectTimeout(TIMEOUT);
        ftp.setDefaultTimeout(TIMEOUT);
        ftp.setDataTimeout(Duration.ofMillis(TIMEOUT));
        try {
            ftp.connect(host, Integer.parseInt(port));
            if (FTPReply.isPositiveCompletion(ftp.getReplyCode()) && ftp.login(username, password)) {
                ftp.enterLocalPassiveMode();
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                listener.onProgress(CONNECT_SUCCESS, 0, null, null);
                return true;
            }
        } catch (IOException | IllegalArgumentException e) {
            DebugLog.logError("ftp连接失败", e.getMessage());
        }
        try {
            ftp.disconnect();
        } catch (IOException e) {
            DebugLog.logError("ftp断开异常", e.getMessage());
        }
        listener.onProgress(CONNECT_FAIL, 0, null, null);
        return false;
    }

    private void close(DownloadListener listener) {
        try {
            ftp.logout();
        } catch (IOException e) {
            DebugLog.logError("ftp注销异常", e.getMessage());
        }
        try {
            ftp.disconnect();
        } catch (IOException e) {
            DebugLog.logError("ftp断开异常", e.getMessage());
        }
        listener.onProgress(DISCONNECT, 0, null, null);
    }

    /**
     * The remote file's size from the SIZE command, or -1 when the server gives none.
     */
    private long remoteSize(String remotePath) throws IOException {
        String size = ftp.getSize(remotePath);
        try {
            return size == null ? -1 : Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private TransferProgress copy(InputStream in, OutputStream out, long size, DownloadListener listener, File localFile) throws IOException {
        TransferProgress progress = new TransferProgress();
        long step = size > 0 ? Math.max(size / 20, 1) : 1024 * 1024;
        long start = System.currentTimeMillis();
        long lastTime = start;
        long bytes = 0;
        long lastBytes = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            bytes += len;
            if (bytes - lastBytes >= step) {
                lastTime = report(progress, bytes, lastBytes, start, lastTime, size, listener, localFile);
                lastBytes = bytes;
            }
        }
        if (bytes > lastBytes) {
            report(progress, bytes, lastBytes, start, lastTime, size, listener, localFile);
        }
        return progress;
    }

    // Speed is Mbit/s over the bytes since the last report, e.g. 1 MB in 1000 ms gives 8.0.
    private long report(TransferProgress progress, long bytes, long lastBytes, long start, long lastTime,
                        long size, DownloadListener listener, File localFile) {
        long now = System.currentTimeMillis();
        progress.setSpeed((bytes - lastBytes) / (1024.0 * 1024) * 8 * 1000 / Math.max(now - lastTime, 1));
        progress.setBytes(bytes);
        progress.setElapsedTime(now - start);
        listener.onProgress(DOWNLOADING, size > 0 ? bytes * 100.0 / size : 0, progress, localFile);
        return now;
    }

    public interface DownloadListener {
        void onProgress(String state, double percent, TransferProgress progress, File localFile);
    }

    /**
     * The same callback for uploads, as ProgressInputStream takes it.
     */
    public interface UploadListener extends DownloadListener {
    }

    /**
     * 传输进度: the speed of the last step in Mbit/s, the bytes moved so far and the milliseconds
     * since the transfer began.
     */
    public static class TransferProgress {
        private double speed;
        private long bytes;
        private long elapsed;

        public double getSpeed() {
            return speed;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public long getBytes() {
            return bytes;
        }

        public void setBytes(long bytes) {
            this.bytes = bytes;
        }

        public long getElapsedTime() {
            return elapsed;
        }

        public void setElapsedTime(long elapsedTime) {
            this.elapsed = elapsedTime;
        }
    }
}
