/*
 * Holds one cell record copied from the current row of an Android Cursor: site and cell
 * identifiers, network and carrier type, channel and PCI, antenna azimuth, height and downtilt,
 * two coordinate pairs and two text flags. The constructor reads every column once, so later moves
 * of the cursor do not change the object. The setters let callers change single fields afterwards,
 * and toString writes all sixteen fields back out as one comma-separated line.
 */
package com.hl.mromrs.model;

import android.database.Cursor;

/**
 * 小区条目
 */
public class CellEntry {
    private int enodeb;
    private int cellId;
    private String cellName;
    private String netType;
    private int carrierType;
    private int earfcn;
    private int pci;
    private float azimuth;
    private float height;
    private float downtilt;
    private double gpsLon;
    private double gpsLat;
    private double bdLon;
    private double bdLat;
    private String indoor;
    private String fbType;

    /**
     * The cursor must already be positioned on a row. Each column index is looked up by name on
     * every call. getColumnIndex returns -1 for a name the cursor lacks, and that -1 is passed
     * straight to the getter.
     */
    public CellEntry(Cursor cursor) {
        // GeoResult labels these two values lac and cid instead of enodeb and ci when
        // AppState.networkLabel lacks "4G".
        enodeb = cursor.getInt(cursor.getColumnIndex("enodeb"));
        cellId = cursor.getInt(cursor.getColumnIndex("cellid"));
        cellName = cursor.getString(cursor.getColumnIndex("cellname"));
        netType = cursor.getString(cursor.getColumnIndex("netType"));
        carrierType = cursor.getInt(cursor.getColumnIndex("carrier_type"));
        earfcn = cursor.getInt(cursor.getColumnIndex("earfcn"));
        pci = cursor.getInt(cursor.getColumnIndex("pci"));
        azimuth = cursor.getFloat(cursor.getColumnIndex("azimuth"));
        height = cursor.getFloat(cursor.getColumnIndex("height"));
        downtilt = cursor.getFloat(cursor.getColumnIndex("downtilt"));
        // Two coordinate pairs are kept, gps_lon/gps_lat and bd_lon/bd_lat; GeoResult places its
        // marker with the bd pair.
        gpsLon = cursor.getDouble(cursor.getColumnIndex("gps_lon"));
        gpsLat = cursor.getDouble(cursor.getColumnIndex("gps_lat"));
        bdLon = cursor.getDouble(cursor.getColumnIndex("bd_lon"));
        bdLat = cursor.getDouble(cursor.getColumnIndex("bd_lat"));
        indoor = cursor.getString(cursor.getColumnIndex("indoor"));
        fbType = cursor.getString(cursor.getColumnIndex("fbtype"));
    }

    public int getEnodeb() {
        return enodeb;
    }

    public void setEnodeb(int enodeb) {
        this.enodeb = enodeb;
    }

    public int getCellId() {
        return cellId;
    }

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public String getCellName() {
        return cellName;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public int getCarrierType() {
        return carrierType;
    }

    public void setCarrierType(int carrierType) {
        this.carrierType = carrierType;
    }

    public int getEarfcn() {
        return earfcn;
    }

    public void setEarfcn(int earfcn) {
        this.earfcn = earfcn;
    }

    public int getPci() {
        return pci;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getDowntilt() {
        return downtilt;
    }

    public void setDowntilt(float downtilt) {
        this.downtilt = downtilt;
    }

    public double getGpsLon() {
        return gpsLon;
    }

    public void setGpsLon(double gpsLon) {
        this.gpsLon = gpsLon;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public double getBdLon() {
        return bdLon;
    }

    public void setBdLon(double bdLon) {
        this.bdLon = bdLon;
    }

    public double getBdLat() {
        return bdLat;
    }

    public void setBdLat(double bdLat) {
        this.bdLat = bdLat;
    }

    public String getIndoor() {
        return indoor;
    }

    public void setIndoor(String indoor) {
        this.indoor = indoor;
    }

    public String getFbType() {
        return fbType;
    }

    public void setFbType(String fbType) {
        this.fbType = fbType;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order with no quoting, so a comma inside cellName, netType,
        // indoor or fbType adds an extra field. A null string prints as "null". Floats and doubles
        // use Java's default text, for example 30.0 for an azimuth of 30.
        return enodeb + "," + cellId + "," + cellName + "," + netType + "," + carrierType + "," + earfcn + "," + pci + "," + azimuth + "," + height + "," + downtilt + "," + gpsLon + "," + gpsLat + "," + bdLon + "," + bdLat + "," + indoor + "," + fbType;
    }
}
