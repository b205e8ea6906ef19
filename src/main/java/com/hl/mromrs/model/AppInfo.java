/*
 * Plain holder for one installed application's label, package, version and icon. Only name and
 * icon can be read back in this class; packageName, versionName and versionCode can only be set.
 */
package com.hl.mromrs.model;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用信息
 */
public class AppInfo {
    private String name;
    private String packageName;
    private String versionName;
    private int versionCode;
    private Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
