/*
 * Collects one test sample as text: time, Baidu coordinates, operator codes, LTE, GSM, WCDMA and
 * CDMA identifiers and signal values, plus cell antenna details and a selected CellEntry. Values
 * come by three routes: the flag constructor copies current signal readings from AppState,
 * fillFromArray assigns most fields from one positional string array, and the setters fill the
 * rest. No value is parsed or checked, so numbers stay as the strings supplied.
 */
package com.hl.mromrs.model;

/**
 * 测试参数
 */
public class TestParams {
    /**
     * Identity fields of the serving cell, stored as text; cellName is set only through its
     * setter.
     */
    private String cellName;
    private String time;
    /**
     * Latitude and longitude are kept as strings, so the supplied digits are stored unchanged.
     */
    private String bdLatitude;
    private String bdLongitude;
    private String mcc;
    private String mnc;
    private String tac;
    private String pci;
    private String eci;
    private String earfcn;
    private String lac;
    private String cid;
    private String networkId;

    /**
     * height, azimuth and downtilt are set only through their setters; fillFromArray never touches
     * them.
     */
    private String evdoEcio;
    private String evdoSnr;
    private String height;
    private String azimuth;
    private String downtilt;

    /**
     * Network type and signal values; the first five can also come from AppState through the flag
     * constructor.
     */
    private String networkType;
    private String rsrp;
    private String rsrq;
    private String sinr;
    private String rxLev;
    private String arfcn;
    private String bsic;
    private String uarfcn;
    private String baseStationId;
    private String systemId;
    private String cdmaDbm;
    private String cdmaEcio;
    private String evdoDbm;

    /**
     * Holds the CellEntry reference handed to setSelectedCell; nothing in this class fills it
     * otherwise.
     */
    private CellEntry selectedCell;

    /**
     * Leaves every field null.
     */
    public TestParams() {

    }

    /**
     * Copies the network type, RSRP, RSRQ, SINR and RxLev from AppState when constructed; later
     * AppState changes are not seen. The ARFCN is not copied and stays null.
     */
    public TestParams(boolean fromAppState) {
        networkType = AppState.networkTypeName;
        rsrp = AppState.rsrp;
        rsrq = AppState.rsrq;
        sinr = AppState.sinr;
        rxLev = AppState.rxLev;
    }

    /**
     * Positional mapping that needs at least 33 entries, since indexes up to 32 are read. Indexes
     * 1 to 4, 17 and 23 are skipped. A shorter array throws ArrayIndexOutOfBoundsException after
     * the earlier fields are already assigned. cellName, height, azimuth, downtilt and selectedCell
     * keep their values. Values taken from AppState are overwritten.
     */
    public void fillFromArray(String[] values) {
        // Index 0 is the time, and reading resumes at index 5.
        time = values[0];

        // Indexes 5 and 6 fill the Baidu latitude and longitude, 7 and 8 the MCC and MNC, and 9
        // the network type.
        bdLatitude = values[5];
        bdLongitude = values[6];
        mcc = values[7];
        mnc = values[8];
        networkType = values[9];
        // Indexes 10 to 16 are the LTE block: TAC, PCI, ECI, EARFCN, RSRP, RSRQ and SINR, in that
        // order.
        tac = values[10];
        pci = values[11];
        eci = values[12];
        earfcn = values[13];
        rsrp = values[14];
        rsrq = values[15];
        sinr = values[16];
        // After skipping index 17, indexes 18 to 22 fill LAC, CID, RxLev, ARFCN and BSIC. Index 21
        // is where arfcn gets a value other than through its setter.
        lac = values[18];
        cid = values[19];
        rxLev = values[20];
        arfcn = values[21];
        bsic = values[22];
        // Index 23 is skipped, so uarfcn comes from 24. The CDMA identifiers follow at 25 to 27,
        // with networkId before baseStationId and systemId.
        uarfcn = values[24];
        networkId = values[25];
        baseStationId = values[26];
        systemId = values[27];
        // Indexes 28 to 30 are CDMA dBm, CDMA Ec/Io and EVDO dBm.
        cdmaDbm = values[28];
        cdmaEcio = values[29];
        evdoDbm = values[30];

        // evdoEcio and evdoSnr, at 31 and 32, are assigned last. With exactly 32 entries, evdoEcio
        // is set before the throw at index 32.
        evdoEcio = values[31];
        evdoSnr = values[32];
    }

    public String getCellName() {
        return cellName;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBdLatitude() {
        return bdLatitude;
    }

    public void setBdLatitude(String bdLatitude) {
        this.bdLatitude = bdLatitude;
    }

    public String getBdLongitude() {
        return bdLongitude;
    }

    public void setBdLongitude(String bdLongitude) {
        this.bdLongitude = bdLongitude;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getTac() {
        return tac;
    }

    public void setTac(String tac) {
        this.tac = tac;
    }

    public String getPci() {
        return pci;
    }

    public void setPci(String pci) {
        this.pci = pci;
    }

    public String getEci() {
        return eci;
    }

    public void setEci(String eci) {
        this.eci = eci;
    }

    public String getEarfcn() {
        return earfcn;
    }

    public void setEarfcn(String earfcn) {
        this.earfcn = earfcn;
    }

    public String getRsrp() {
        return rsrp;
    }

    public void setRsrp(String rsrp) {
        this.rsrp = rsrp;
    }

    public String getRsrq() {
        return rsrq;
    }

    public void setRsrq(String rsrq) {
        this.rsrq = rsrq;
    }

    public String getSinr() {
        return sinr;
    }

    public void setSinr(String sinr) {
        this.sinr = sinr;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getRxLev() {
        return rxLev;
    }

    public void setRxLev(String rxLev) {
        this.rxLev = rxLev;
    }

    public String getArfcn() {
        return arfcn;
    }

    public void setArfcn(String arfcn) {
        this.arfcn = arfcn;
    }

    public String getBsic() {
        return bsic;
    }

    public void setBsic(String bsic) {
        this.bsic = bsic;
    }

    public String getUarfcn() {
        return uarfcn;
    }

    public void setUarfcn(String uarfcn) {
        this.uarfcn = uarfcn;
    }

    public String getBaseStationId() {
        return baseStationId;
    }

    public void setBaseStationId(String baseStationId) {
        this.baseStationId = baseStationId;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getCdmaDbm() {
        return cdmaDbm;
    }

    public void setCdmaDbm(String cdmaDbm) {
        this.cdmaDbm = cdmaDbm;
    }

    public String getCdmaEcio() {
        return cdmaEcio;
    }

    public void setCdmaEcio(String cdmaEcio) {
        this.cdmaEcio = cdmaEcio;
    }

    public String getEvdoDbm() {
        return evdoDbm;
    }

    public void setEvdoDbm(String evdoDbm) {
        this.evdoDbm = evdoDbm;
    }

    public String getEvdoEcio() {
        return evdoEcio;
    }

    public void setEvdoEcio(String evdoEcio) {
        this.evdoEcio = evdoEcio;
    }

    public String getEvdoSnr() {
        return evdoSnr;
    }

    public void setEvdoSnr(String evdoSnr) {
        this.evdoSnr = evdoSnr;
    }

    public String getHeight() {
        return height;
    }

    /**
     * height, azimuth and downtilt are free text; no unit or range is applied.
     */
    public void setHeight(String height) {
        this.height = height;
    }

    public String getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(String azimuth) {
        this.azimuth = azimuth;
    }

    public String getDowntilt() {
        return downtilt;
    }

    public void setDowntilt(String downtilt) {
        this.downtilt = downtilt;
    }

    /**
     * Returns the same CellEntry reference that was set, or null if none was.
     */
    public CellEntry getSelectedCell() {
        return selectedCell;
    }

    public void setSelectedCell(CellEntry selectedCell) {
        this.selectedCell = selectedCell;
    }
}
