package com.hl.mromrs.db;

import org.litepal.crud.LitePalSupport;

/**
 * One saved log (road, indoor, dt or cqt test) and its CSV file. The boolean fields are named
 * isUpload and isChecked because callers name them so in queries and in setToDefault.
 */
public class LogTable extends LitePalSupport {
    private String name;
    private String filePath;
    private String imagePath;
    /**
     * "road", "indoor", "dt" or "cqt"; the log list switches on it.
     */
    private String type;
    private String startTime;
    private String startAddress;
    private String endAddress;
    private String userName;
    private boolean isUpload;
    private boolean isChecked;
    /**
     * Id of the LogCqtTable of a cqt log.
     */
    private int cqtId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getCqtId() {
        return cqtId;
    }

    public void setCqtId(int cqtId) {
        this.cqtId = cqtId;
    }
}
