/*
 * Holds one set of CQT test settings as a LitePal model: web, connect, FTP and speech cycle
 * counts, plus the FTP and call parameters. Because the class extends LitePalSupport, each private
 * field maps to a column, so an instance can be saved and read back as a row. The accessors only
 * copy values and check nothing.
 */
package com.hl.mromrs.db;

import org.litepal.crud.LitePalSupport;

/**
 * No id field is declared here, so unlike the Log tables a row is tracked only by the id that
 * LitePalSupport keeps internally.
 */
public class CQTTestTable extends LitePalSupport {
    private int webCycleNum;
    private int connectCycleNum;
    private String ftpServiceName;
    private int ftpCycleNum;
    /**
     * The size is stored as text, so whatever format the caller writes is kept unparsed.
     */
    private String fileSize;
    private int thread;
    /**
     * LitePal names the column after this field. The accessors are isDownload() and setDownload(),
     * so the setter drops the is prefix.
     */
    private boolean isDownload;
    /**
     * The phone number is kept as text, so leading zeros or a plus sign survive.
     */
    private String phoneNum;
    private int speechCycleNum;
    private int speechSpace;
    private int speechTime;

    public int getWebCycleNum() {
        return webCycleNum;
    }

    public void setWebCycleNum(int webCycleNum) {
        this.webCycleNum = webCycleNum;
    }

    public int getConnectCycleNum() {
        return connectCycleNum;
    }

    public void setConnectCycleNum(int connectCycleNum) {
        this.connectCycleNum = connectCycleNum;
    }

    public String getFtpServiceName() {
        return ftpServiceName;
    }

    public void setFtpServiceName(String ftpServiceName) {
        this.ftpServiceName = ftpServiceName;
    }

    public int getFtpCycleNum() {
        return ftpCycleNum;
    }

    public void setFtpCycleNum(int ftpCycleNum) {
        this.ftpCycleNum = ftpCycleNum;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getThread() {
        return thread;
    }

    public void setThread(int thread) {
        this.thread = thread;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getSpeechCycleNum() {
        return speechCycleNum;
    }

    public void setSpeechCycleNum(int speechCycleNum) {
        this.speechCycleNum = speechCycleNum;
    }

    public int getSpeechSpace() {
        return speechSpace;
    }

    public void setSpeechSpace(int speechSpace) {
        this.speechSpace = speechSpace;
    }

    public int getSpeechTime() {
        return speechTime;
    }

    public void setSpeechTime(int speechTime) {
        this.speechTime = speechTime;
    }
}
