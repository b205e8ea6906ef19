// Stand-in for the Baidu location SDK class BDLocation (the real SDK is not available here).
package com.baidu.location;

import android.location.Location;

/**
 * A fix from Android's location providers. There is no address lookup here, so the city and
 * street are empty and hasAddr() is false.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeOffLineLocationNetworkFail = 68;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final Address address = new Address("", "");

    BDLocation(Location fix, int locType) {
        this.latitude = fix.getLatitude();
        this.longitude = fix.getLongitude();
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public boolean hasAddr() {
        return false;
    }

    public Address getAddress() {
        return address;
    }

    public String getCity() {
        return address.city;
    }
}
