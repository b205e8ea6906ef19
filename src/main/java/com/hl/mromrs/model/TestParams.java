package com.hl.mromrs.model;

/**
 * 测试参数
 */
public class TestParams {
    /**
     * Every value is held as a string, even numeric ones, and stays null until set.
     */
    private String serial;
    private String deviceName;
    private String startTime;
    private String endTime;
    private String duration;
    private String location;
    private String signal;
    private String pingDelay;
    private String uploadSpeed;
    private String downloadSpeed;
    private String jitter;
    private String packetLoss;
    private String remark;

    /**
     * imei, imsi and mac are set only through their setters; fillFromArray never touches them.
     */
    private String model;
    private String brand;
    private String imei;
    private String imsi;
    private String mac;

    private String operator;
    private String serverHost;
    private String serverPort;
    private String serverPath;
    private String account;
    private String password;
    private String bandwidth;
    private String latency;
    private String testCount;
    private String successCount;
    private String errorCode;
    private String cellInfo;
    private String appVersion;

    private CellEntry selectedCell;

    /**
     * Leaves every field null.
     */
    public TestParams() {

    }

    /**
     * Copies operator, server host, port, path and account from AppState when constructed; later
     * AppState changes are not seen. The password is not copied and stays null.
     */
    public TestParams(boolean partialOk) {
        operator = AppState.networkTypeName;
        serverHost = AppState.rsrp;
        serverPort = AppState.rsrq;
        serverPath = AppState.sinr;
        account = AppState.rxLev;
    }

    /**
     * Positional mapping that needs at least 33 entries, since indexes up to 32 are read. Indexes
     * 1 to 4, 17 and 23 are skipped. A shorter array throws ArrayIndexOutOfBoundsException after
     * the earlier fields are already assigned. serial, imei, imsi, mac and selectedCell keep their
     * values. Values taken from AppState are overwritten.
     */
    public void fillFromArray(String[] values) {
        deviceName = values[0];

        startTime = values[5];
        endTime = values[6];
        duration = values[7];
        location = values[8];
        operator = values[9];
        signal = values[10];
        pingDelay = values[11];
        uploadSpeed = values[12];
        downloadSpeed = values[13];
        serverHost = values[14];
        serverPort = values[15];
        serverPath = values[16];
        jitter = values[18];
        packetLoss = values[19];
        account = values[20];
        password = values[21];
        bandwidth = values[22];
        latency = values[24];
        remark = values[25];
        testCount = values[26];
        successCount = values[27];
        errorCode = values[28];
        cellInfo = values[29];
        appVersion = values[30];

        // Indexes 31 and 32 are the highest read, so they set the minimum array length.
        model = values[31];
        brand = values[32];
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public String getPingDelay() {
        return pingDelay;
    }

    public void setPingDelay(String pingDelay) {
        this.pingDelay = pingDelay;
    }

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(String uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getJitter() {
        return jitter;
    }

    public void setJitter(String jitter) {
        this.jitter = jitter;
    }

    public String getPacketLoss() {
        return packetLoss;
    }

    public void setPacketLoss(String packetLoss) {
        this.packetLoss = packetLoss;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
    }

    public String getLatency() {
        return latency;
    }

    public void setLatency(String latency) {
        this.latency = latency;
    }

    public String getTestCount() {
        return testCount;
    }

    public void setTestCount(String testCount) {
        this.testCount = testCount;
    }

    public String getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(String successCount) {
        this.successCount = successCount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getCellInfo() {
        return cellInfo;
    }

    public void setCellInfo(String cellInfo) {
        this.cellInfo = cellInfo;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public CellEntry getSelectedCell() {
        return selectedCell;
    }

    public void setSelectedCell(CellEntry selectedCell) {
        this.selectedCell = selectedCell;
    }
}
