/*
 * LitePal entity for the result of one FTP test cycle, kept as plain getters and setters. toString
 * writes it out as one comma-separated line, with the download figures after a 下载: marker and the
 * upload figures after 上传:. The cqtTable field has no accessors in this class; it serves only the
 * association column.
 */
package com.hl.mromrs.db;

import org.litepal.crud.LitePalSupport;

/**
 * One FTP test cycle: the plain fields are the download, the fields ending in 1 the upload (0
 * when only downloading). Linked to its LogCqtTable through logcqttable_id.
 */
public class LogFtpTable extends LitePalSupport {
    private String netType;
    private String serviceName;
    /** Transferred size in MB. */
    private double total;
    /** Seconds. */
    private double time;
    /** Mbit/s. */
    private double avrgSpeed;
    private double maxSpeed;
    /**
     * The upload group matches total, time, avrgSpeed and maxSpeed field for field, and toString
     * prints it in that same order.
     */
    private double total1;
    private double time1;
    private double avrgSpeed1;
    private double maxSpeed1;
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

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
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

    public double getTotal1() {
        return total1;
    }

    public void setTotal1(double total1) {
        this.total1 = total1;
    }

    public double getTime1() {
        return time1;
    }

    public void setTime1(double time1) {
        this.time1 = time1;
    }

    public double getAvrgSpeed1() {
        return avrgSpeed1;
    }

    public void setAvrgSpeed1(double avrgSpeed1) {
        this.avrgSpeed1 = avrgSpeed1;
    }

    public double getMaxSpeed1() {
        return maxSpeed1;
    }

    public void setMaxSpeed1(double maxSpeed1) {
        this.maxSpeed1 = maxSpeed1;
    }

    @Override
    public String toString() {
        // Doubles print through string concatenation, so whole numbers show as 12.0. A
        // download-only cycle ends in 上传:0.0,0.0,0.0,0.0, and a netType that was never set prints
        // as null.
        return netType + "," + serviceName + ",下载:" + total + "," + time + "," + avrgSpeed + ","
                + maxSpeed + ",上传:" + total1 + "," + time1 + "," + avrgSpeed1 + "," + maxSpeed1;
    }
}
