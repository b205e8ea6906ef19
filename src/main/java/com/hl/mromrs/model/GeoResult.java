/*
 * Holds one map search result: a Baidu LatLng position, a title and a description line. It is
 * built either from a CellEntry, which fills all three from the cell's fields, or from values
 * given directly. toString labels the parts ResultInfo.
 */
package com.hl.mromrs.model;

import com.baidu.mapapi.model.LatLng;

/**
 * 地理搜索结果
 */
public class GeoResult {
    LatLng location;
    String name;
    String address;

    /**
     * Places the result at the Baidu coordinates, not GPS. AppState.networkLabel must be non-null.
     * Labels follow it: a value containing "4G" uses enodeb/ci, otherwise lac/cid, taken from the
     * same getters.
     */
    public GeoResult(CellEntry cell) {
        // LatLng takes latitude first, so bdLat comes before bdLon.
        location = new LatLng(cell.getBdLat(), cell.getBdLon());
        name = cell.getCellName();
        if (AppState.networkLabel.contains("4G")) {
            // The address lists azimuth, height and downtilt as raw floats, for example 方向角:120.0.
            address = "enodeb:" + cell.getEnodeb() + ",ci:" + cell.getCellId() + ",earfcn:" + cell.getEarfcn() + ",pci:" + cell.getPci() + ",方向角:" + cell.getAzimuth() + ",站高:" + cell.getHeight() + ",下倾角:" + cell.getDowntilt();
        } else {
            address = "lac:" + cell.getEnodeb() + ",cid:" + cell.getCellId() + ",earfcn:" + cell.getEarfcn() + ",pci:" + cell.getPci() + ",方向角:" + cell.getAzimuth() + ",站高:" + cell.getHeight() + ",下倾角:" + cell.getDowntilt();
        }
    }

    /**
     * Stores the position and texts as given, with no null checks; the LatLng reference is kept
     * rather than rebuilt.
     */
    public GeoResult(LatLng ll, String name, String address) {
        this.location = ll;
        this.name = name;
        this.address = address;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "ResultInfo{" +
                "ll=" + location +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
