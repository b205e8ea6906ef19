package com.hl.mromrs.model;

import com.hl.mromrs.db.CQTTestTable;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.ServiceTable;
import com.hl.mromrs.util.FtpServerDb;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试套件: the four CQT tests as configured in the stored CQTTestTable. Each getter reads the
 * database again, so it sees the settings saved since.
 */
public class TestPlan {
    private DbManager dbManager;
    private CQTTestTable testTable;

    public TestPlan(DbManager dbManager, CQTTestTable testTable) {
        this.dbManager = dbManager;
        this.testTable = testTable;
    }

    /**
     * 网页测试: the services marked webDefault, each opened webCycleNum times.
     */
    public TestResult getWebTest() {
        TestResult result = new TestResult();
        result.setTestCount(testTable.getWebCycleNum());
        result.setServers(findServices(true));
        return result;
    }

    /**
     * 连接测试: the services marked connectDefault, each pinged connectCycleNum times.
     */
    public ConnectTest getConnectTest() {
        ConnectTest test = new ConnectTest();
        test.setCycleNum(testTable.getConnectCycleNum());
        test.setServers(findServices(false));
        return test;
    }

    /**
     * FTP测试: the server is the FtpServerDb row whose address (kept as serverName, the name the
     * settings list shows and stores) equals ftpServiceName; null when none does.
     */
    public FtpTestConfig getFtpTest() {
        LocationRecord server = null;
        for (LocationRecord record : FtpServerDb.loadServers()) {
            if (record.getServerName() != null && record.getServerName().equals(testTable.getFtpServiceName())) {
                server = record;
                break;
            }
        }
        return new FtpTestConfig(server, testTable.getFtpCycleNum(), testTable.getFileSize(),
                testTable.getThread(), testTable.isDownload());
    }

    /**
     * 语音测试: number, cycles, interval and call time, as a CellIdentity.
     */
    public CellIdentity getSpeechTest() {
        return new CellIdentity(testTable.getPhoneNum(), testTable.getSpeechCycleNum(),
                testTable.getSpeechSpace(), testTable.getSpeechTime());
    }

    private List<ServiceTable> findServices(boolean web) {
        List<ServiceTable> services = new ArrayList<>();
        for (ServiceTable service : dbManager.findAll(ServiceTable.class)) {
            if (web ? service.isWebDefault() : service.isConnectDefault()) {
                services.add(service);
            }
        }
        return services;
    }

    @Override
    public String toString() {
        TestResult web = getWebTest();
        return "网页测试:测试次数:" + web.getTestCount() + ",测试服务器:" + web.getServers()
                + "\n连接测试:" + getConnectTest()
                + "\nFTP测试:" + getFtpTest()
                + "\n语音测试:" + getSpeechTest();
    }
}
