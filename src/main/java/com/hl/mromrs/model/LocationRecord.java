package com.hl.mromrs.model;

/**
 * 位置记录
 */
public class LocationRecord {
    private long timestamp;
    private String tag;
    private String sessionId;
    private String name;
    private int type;
    private String remark;
    private String address;
    private double latitude, longitude;

    public LocationRecord() {
    }

    /**
     * Parses the comma-separated form written by toString. Any count other than 9 fields leaves
     * every field at its default (0 or null) without error. A comma inside name, remark or address
     * changes the count, so such a record does not parse back. Bad numbers throw
     * NumberFormatException.
     */
    public LocationRecord(String info) {
        String[] fields = info.split(",");
        if (fields.length != 9) return;
        timestamp = Long.parseLong(fields[0]);
        tag = fields[1];
        sessionId = fields[2];
        name = fields[3];
        type = Integer.parseInt(fields[4]);
        remark = fields[5];
        address = fields[6];
        latitude = Double.parseDouble(fields[7]);
        longitude = Double.parseDouble(fields[8]);
    }

    public LocationRecord(long timestamp, String tag, String sessionId, String name, int type, String remark, String address, double latitude, double longitude) {
        this.timestamp = timestamp;
        this.tag = tag;
        this.sessionId = sessionId;
        this.name = name;
        this.type = type;
        this.remark = remark;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Field order must match the parsing constructor. Any change here breaks records already
     * written.
     */
    @Override
    public String toString() {
        return timestamp + "," + tag + "," + sessionId + "," + name + "," + type + "," + remark + "," + address + "," + latitude + "," + longitude;
    }
}
