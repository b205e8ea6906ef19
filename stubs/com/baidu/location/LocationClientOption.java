// Stand-in for the Baidu location SDK class LocationClientOption (the real SDK is not available here).
package com.baidu.location;

/**
 * What a LocationClient is asked for. Only openGps and scanSpan change what it does here: there
 * is no address lookup, and coordinates are not converted.
 */
public class LocationClientOption {
    boolean openGps;
    boolean locationNotify;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 a single fix is taken. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
