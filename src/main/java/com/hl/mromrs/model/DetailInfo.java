/*
 * Pairs a detail name with its text value for display. Both strings are stored as given and may be
 * null, and toString labels the pair PhoneDetailInfo.
 */
package com.hl.mromrs.model;

/**
 * 手机详细信息
 */
public class DetailInfo {
    private String name;
    private String data;

    public DetailInfo() {
    }

    public DetailInfo(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PhoneDetailInfo{" +
                "name='" + name + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
