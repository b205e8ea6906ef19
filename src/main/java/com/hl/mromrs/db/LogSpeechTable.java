package com.hl.mromrs.db;

import org.litepal.crud.LitePalSupport;

/**
 * One voice call test result; linked to its LogCqtTable through logcqttable_id.
 */
public class LogSpeechTable extends LitePalSupport {
    private String phoneNum;
    /** "VOLTE" or "CSFB". */
    private String type;
    private String netType;
    private boolean isSuccess;
    /** Call duration in seconds. */
    private int time;
    /**
     * The parent session, as in LogConnectTable; it gives this table its logcqttable_id column.
     */
    private LogCqtTable cqtTable;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return netType + "," + phoneNum + "," + type + "," + (isSuccess ? "成功" : "失败") + "," + time;
    }
}
