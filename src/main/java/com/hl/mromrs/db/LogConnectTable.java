/*
 * Records the result of one connection test as a LitePal row, linked many-to-one to the
 * LogCqtTable session that owns it. Ping counts and loss are kept as the text given, while delay
 * and time are doubles. toString flattens one record into a single comma-separated line for a
 * session report.
 */
package com.hl.mromrs.db;

import org.litepal.crud.LitePalSupport;

public class LogConnectTable extends LitePalSupport {
    /**
     * LitePal treats a field named id as the row id and fills it when the record is saved.
     */
    private int id;
    private String netType;
    private String connectName;
    private String category;
    private boolean isSuccess;
    /**
     * transmitted, received and loss are text, so their format is whatever the caller recorded.
     * Nothing here computes loss from the two counts.
     */
    private String transmitted;
    private String received;
    private String loss;
    private double timeDelay;
    private double time;
    /**
     * LogCqtTable holds a list of this type, so LitePal stores this link as a logcqttable_id
     * column in this table, which LogCqtTable.getConnectTableList queries.
     */
    private LogCqtTable cqtTable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getConnectName() {
        return connectName;
    }

    public void setConnectName(String connectName) {
        this.connectName = connectName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getTransmitted() {
        return transmitted;
    }

    public void setTransmitted(String transmitted) {
        this.transmitted = transmitted;
    }

    public String getReceived() {
        return received;
    }

    public void setReceived(String received) {
        this.received = received;
    }

    public String getLoss() {
        return loss;
    }

    public void setLoss(String loss) {
        this.loss = loss;
    }

    public double getTimeDelay() {
        return timeDelay;
    }

    public void setTimeDelay(double timeDelay) {
        this.timeDelay = timeDelay;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public LogCqtTable getCqtTable() {
        return cqtTable;
    }

    public void setCqtTable(LogCqtTable cqtTable) {
        this.cqtTable = cqtTable;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order, with id and cqtTable left out. A null string prints
        // as null, and isSuccess prints as 成功 or 失败 after ping:.
        return netType + "," + connectName + "," + category +
                ",ping:" + (isSuccess ? "成功" : "失败") + "," +
                transmitted + "," + received + "," + loss + "," + timeDelay + "," + time;
    }
}
