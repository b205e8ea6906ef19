/*
 * Holds one stored server entry with the position where it was recorded: a timestamp, server type
 * and name, host and port, login name and password, and latitude and longitude. toString writes
 * the nine fields as one comma-separated line, and the single-String constructor reads that line
 * back, so the two must keep the same field order. The other constructors and the setters fill
 * fields directly.
 */
package com.hl.mromrs.model;

/**
 * FTP服务器: one row of FtpServerDb's ftpServers table, with the server's position.
 */
public class LocationRecord {
    private long timestamp;
    private String serverType;
    private String serverName;
    private String host;
    private int port;
    private String username;
    private String password;
    /**
     * Coordinates are written and parsed latitude first, as fields 7 and 8.
     */
    private double latitude, longitude;

    public LocationRecord() {
    }

    /**
     * Parses the comma-separated form written by toString. Any count other than 9 fields leaves
     * every field at its default (0 or null) without error. A comma inside host, username or
     * password changes the count, so such a record does not parse back. Bad numbers throw
     * NumberFormatException.
     */
    public LocationRecord(String info) {
        String[] fields = info.split(",");
        if (fields.length != 9) return;
        // Field 0 must be a whole number for Long.parseLong; a decimal or empty value throws.
        timestamp = Long.parseLong(fields[0]);
        serverType = fields[1];
        serverName = fields[2];
        host = fields[3];
        // The port must parse as an int, so "21" works but "" or "21.0" throws
        // NumberFormatException.
        port = Integer.parseInt(fields[4]);
        username = fields[5];
        password = fields[6];
        latitude = Double.parseDouble(fields[7]);
        longitude = Double.parseDouble(fields[8]);
    }

    public LocationRecord(long timestamp, String serverType, String serverName, String host, int port, String username, String password, double latitude, double longitude) {
        this.timestamp = timestamp;
        this.serverType = serverType;
        this.serverName = serverName;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    @Override
    public String toString() {
        // A null string field is written as "null" and reads back as that four-letter text, not as
        // null. Doubles print in Java's default form, for example 31.2, which Double.parseDouble
        // reads back to the same value.
        return timestamp + "," + serverType + "," + serverName + "," + host + "," + port + "," + username + "," + password + "," + latitude + "," + longitude;
    }
}
