package com.hl.mromrs.model;

/**
 * FTP测试配置: the server, the number of cycles, the test file's size ("5M", "50M" or "500M"),
 * the thread count and whether each cycle only downloads (true) or downloads then uploads.
 */
public class FtpTestConfig {
    private LocationRecord ftpServer;
    private int cycleNum;
    private String fileSize;
    private int thread;
    private boolean download;

    public FtpTestConfig(LocationRecord ftpServer, int cycleNum, String fileSize, int thread, boolean download) {
        this.ftpServer = ftpServer;
        this.cycleNum = cycleNum;
        this.fileSize = fileSize;
        this.thread = thread;
        this.download = download;
    }

    public LocationRecord getFtpServer() {
        return ftpServer;
    }

    public void setFtpServer(LocationRecord ftpServer) {
        this.ftpServer = ftpServer;
    }

    public int getCycleNum() {
        return cycleNum;
    }

    public void setCycleNum(int cycleNum) {
        this.cycleNum = cycleNum;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setThread(int thread) {
        this.thread = thread;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    @Override
    public String toString() {
        return "服务器:" + ftpServer + ",测试次数:" + cycleNum + ",文件大小:" + fileSize
                + ",线程数:" + thread + ",仅下载:" + download;
    }
}
