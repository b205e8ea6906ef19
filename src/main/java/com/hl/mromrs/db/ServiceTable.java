package com.hl.mromrs.db;

import org.litepal.crud.LitePalSupport;

/**
 * One web/ping test server (seeded from the asset HTTPService.csv). webDefault and
 * connectDefault mark whether the web test and the connect test use it; callers name these fields
 * in setToDefault and match rows by the url column.
 */
public class ServiceTable extends LitePalSupport {
    private String name;
    private String url;
    private String category;
    private boolean webDefault;
    private boolean connectDefault;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isWebDefault() {
        return webDefault;
    }

    public void setWebDefault(boolean webDefault) {
        this.webDefault = webDefault;
    }

    public boolean isConnectDefault() {
        return connectDefault;
    }

    public void setConnectDefault(boolean connectDefault) {
        this.connectDefault = connectDefault;
    }

    @Override
    public String toString() {
        return name + "," + url + "," + category;
    }
}
