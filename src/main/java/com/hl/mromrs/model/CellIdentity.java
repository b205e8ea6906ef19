package com.hl.mromrs.model;

/**
 * Call test settings: the number to dial, the number of calls, the seconds between calls and
 * the seconds each call is held, kept as given without range checks.
 */
public class CellIdentity {
    private String phoneNum;
    private int cycleNum;
    private int callInterval;
    private int callTime;

    public CellIdentity() {
    }

    public CellIdentity(String phoneNum, int cycleNum, int callInterval, int callTime) {
        this.phoneNum = phoneNum;
        this.cycleNum = cycleNum;
        this.callInterval = callInterval;
        this.callTime = callTime;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getCycleNum() {
        return cycleNum;
    }

    public void setCycleNum(int cycleNum) {
        this.cycleNum = cycleNum;
    }

    public int getCallInterval() {
        return callInterval;
    }

    public void setCallInterval(int callInterval) {
        this.callInterval = callInterval;
    }

    public int getCallTime() {
        return callTime;
    }

    public void setCallTime(int callTime) {
        this.callTime = callTime;
    }

    @Override
    public String toString() {
        // Semicolon-separated in field order, e.g. "10086;3;10;30"; no parser for this form is
        // present.
        return phoneNum + ";" + cycleNum + ";" + callInterval + ";" + callTime;
    }
}
