/*
 * Holds a test count and the list of servers tested. Both are set through setters, and the list
 * reference is stored as given.
 */
package com.hl.mromrs.model;

import com.hl.mromrs.db.ServiceTable;

import java.util.List;

/**
 * 测试结果
 */

public class TestResult {
    private int testCount;

    public int getTestCount() {
        return testCount;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    private List<ServiceTable> servers;

    public List<ServiceTable> getServers() {
        return servers;
    }

    public void setServers(List<ServiceTable> servers) {
        this.servers = servers;
    }

    @Override
    public String toString() {
        // Needs a non-null, non-empty servers list and prints only its first entry.
        return "测试次数:" + testCount + ",测试服务器(1):" + servers.get(0).toString();
    }
}
