package com.hl.mromrs.db;

import org.litepal.crud.LitePalSupport;

/**
 * One web page test result; saving the parent LogCqtTable with this row in its list links it
 * through logcqttable_id.
 */
public class LogWebTable extends LitePalSupport {
    private String netType;
    private String webName;
    private String category;
    /** Load time in seconds. */
    private double time;
    /** 100 for a loaded page, 0 for a failed one. */
    private double successRate;
    /** Mbit/s. */
    private double avrgSpeed;
    private double maxSpeed;
    /**
     * The parent session, as in LogConnectTable; it gives this table its logcqttable_id column.
     */
    private LogCqtTable cqtTable;

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getWebName() {
        return webName;
    }

    public void setWebName(String webName) {
        this.webName = webName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public double getSuccessRate() {
        return successRate;
    }

    public void setSuccessRate(double successRate) {
        this.successRate = successRate;
    }

    public double getAvrgSpeed() {
        return avrgSpeed;
    }

    public void setAvrgSpeed(double avrgSpeed) {
        this.avrgSpeed = avrgSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    @Override
    public String toString() {
        return netType + "," + webName + "," + category + "," + time + "," + successRate + ","
                + avrgSpeed + "," + maxSpeed;
    }
}
