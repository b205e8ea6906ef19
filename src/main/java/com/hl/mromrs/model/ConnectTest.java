/*
 * Configuration for the connect test: a cycle count and a server list, stored as passed in.
 * toString embeds the list's own toString, so each ServiceTable prints as name,url,category.
 */
package com.hl.mromrs.model;

import com.hl.mromrs.db.ServiceTable;

import java.util.List;

/**
 * 连接测试配置: the servers to ping and the ping count for each.
 */
public class ConnectTest {
    private int cycleNum;
    private List<ServiceTable> servers;

    public int getCycleNum() {
        return cycleNum;
    }

    public void setCycleNum(int cycleNum) {
        this.cycleNum = cycleNum;
    }

    public List<ServiceTable> getServers() {
        return servers;
    }

    public void setServers(List<ServiceTable> servers) {
        this.servers = servers;
    }

    @Override
    public String toString() {
        return "测试次数:" + cycleNum + ",测试服务器:" + servers;
    }
}
