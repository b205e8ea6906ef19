package com.hl.mromrs.model;

import java.util.List;

/**
 * One group of the CQT detail list. port holds the group's icon (a drawable resource id), host
 * its title, such as "网页测试", and paths its summary labels.
 */
public class ServiceConfig {
    private int port;
    private String host;
    private List<String> paths;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
