/*
 * Process-wide state kept in public static fields. Other code writes them as location, network,
 * signal and test events change, and a recorder reads them back as rows. getRecord copies the
 * current values into a 33-column array. getExtendedRecord appends 14 event and neighbour columns,
 * 47 in all. clearRecord resets only the per-record event fields, so a row built after clearing
 * has empty event columns. networkLabel and currentCell appear in neither record.
 */
package com.hl.mromrs.model;

/**
 * 全局状态：当前网络、服务小区、信号和日志记录
 */
public class AppState {
    /**
     * Static values shared across the whole app, with no synchronization. Every string starts as
     * "" (readers call equals/contains/switch on them and parse numbers only when non-empty);
     * numeric values are decimal strings.
     */
    public static String versionName = "";
    public static String simCard = "";

    // 位置：GPS (WGS-84) 和百度坐标 (bd09ll)
    public static String latitude = "";
    public static String longitude = "";
    public static String bdLatitude = "";
    public static String bdLongitude = "";

    // 网络
    public static String mcc = "";
    public static String mnc = "";
    /**
     * 运营商+制式，例如 "移动4G"
     */
    public static String networkLabel = "";
    /**
     * 网络类型名，例如 "LTE"、"GSM"
     */
    public static String networkTypeName = "";

    // LTE
    public static String tac = "";
    public static String pci = "";
    /**
     * eNodeB * 256 + cell id
     */
    public static String eci = "";
    public static String earfcn = "";
    public static String rsrp = "";
    public static String rsrq = "";
    public static String sinr = "";
    public static String cqi = "";

    // GSM / WCDMA / TD-SCDMA
    public static String lac = "";
    public static String cid = "";
    public static String rxLev = "";
    public static String arfcn = "";
    public static String bsic = "";
    public static String psc = "";
    public static String uarfcn = "";
    public static String tdScdmaDbm = "";

    // CDMA / EVDO
    public static String networkId = "";
    public static String baseStationId = "";
    public static String systemId = "";
    public static String cdmaDbm = "";
    public static String cdmaEcio = "";
    public static String evdoDbm = "";
    public static String evdoEcio = "";
    public static String evdoSnr = "";

    /**
     * 工参中的当前服务小区，未找到时为 null
     */
    public static CellEntry currentCell;

    // 邻区 2-7 (CellSignal.toString)
    public static String cellInfo2 = "";
    public static String cellInfo3 = "";
    public static String cellInfo4 = "";
    public static String cellInfo5 = "";
    public static String cellInfo6 = "";
    public static String cellInfo7 = "";

    // 每条记录的事件值，写入后由 clearRecord 清空
    public static String logTimestamp = "";
    public static String resultStatus = "";
    public static String uploadSpeed = "";
    public static String uploadBytes = "";
    public static String uploadElapsedTime = "";
    public static String downloadSpeed = "";
    public static String downloadBytes = "";
    public static String downloadElapsedTime = "";
    public static String callState = "";

    /**
     * 一条记录，列为 CsvRecorder 表头的 TIME 到 EVDOSNR
     */
    public static String[] getRecord() {
        // The columns are positional, so adding or moving a field shifts every later column unless
        // the CSV header changes at the same index.
        return new String[]{
                logTimestamp, versionName, simCard,
                latitude, longitude, bdLatitude, bdLongitude,
                mcc, mnc, networkTypeName,
                tac, pci, eci, earfcn, rsrp, rsrq, sinr, cqi,
                lac, cid, rxLev, arfcn, bsic, psc, uarfcn,
                networkId, baseStationId, systemId,
                cdmaDbm, cdmaEcio, evdoDbm, evdoEcio, evdoSnr
        };
    }

    /**
     * 扩展记录(VIP)：getRecord 的列加上 EVENT、上传/下载、CONNECT_STATE 和邻区 N1-N6
     */
    public static String[] getExtendedRecord() {
        // Built from a fresh getRecord call, so the first 33 columns equal a plain record taken at
        // the same moment.
        String[] base = getRecord();
        String[] extra = new String[]{
                resultStatus,
                uploadSpeed, uploadBytes, uploadElapsedTime,
                downloadSpeed, downloadBytes, downloadElapsedTime,
                callState,
                cellInfo2, cellInfo3, cellInfo4, cellInfo5, cellInfo6, cellInfo7
        };
        // Sized 33 + 14 = 47; the two copies put base at indexes 0 to 32 and extra at 33 to 46.
        String[] record = new String[base.length + extra.length];
        System.arraycopy(base, 0, record, 0, base.length);
        System.arraycopy(extra, 0, record, base.length, extra.length);
        return record;
    }

    /**
     * 清空每条记录的事件值；信号和小区值保持到下次更新
     */
    public static void clearRecord() {
        // Resets the eight event fields that getExtendedRecord places before the neighbour
        // columns. cellInfo2 to cellInfo7 are not reset, so they repeat in later rows until
        // something overwrites them.
        logTimestamp = "";
        resultStatus = "";
        uploadSpeed = "";
        uploadBytes = "";
        uploadElapsedTime = "";
        downloadSpeed = "";
        downloadBytes = "";
        downloadElapsedTime = "";
        callState = "";
    }
}
