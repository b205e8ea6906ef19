/*
 * Holds one measured cell as shown in a seven-column table: network name, area and cell codes,
 * channel, physical id, signal level, cell name, and an optional matching CellEntry.
 * Integer.MAX_VALUE marks an unknown number. formatField turns each column index into display text
 * and shows "--" for that marker. getFieldCount gives the column count callers loop over.
 */
package com.hl.mromrs.model;

/**
 * 小区信号信息
 */
public class CellSignal {
    private String network;
    private int areaCode;
    private int cellCode;
    private int channel;
    private int physicalId;
    private int level;
    private String cellName;
    private CellEntry cell;

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public int getCellCode() {
        return cellCode;
    }

    public void setCellCode(int cellCode) {
        this.cellCode = cellCode;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getPhysicalId() {
        return physicalId;
    }

    public void setPhysicalId(int physicalId) {
        this.physicalId = physicalId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCellName() {
        return cellName;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    public CellEntry getCell() {
        return cell;
    }

    public void setCell(CellEntry cell) {
        this.cell = cell;
    }

    @Override
    public String toString() {
        // Pipe-separated; channel and cell are not included.
        return "" + network + "|" + areaCode + "|" + cellCode + "|" + physicalId + "|" + level + "|" + cellName;
    }

    /**
     * Index 0 to 6 selects one column, and any other index returns "--". Cases 2 and 4 call
     * network.contains once the value is known, so network must be non-null there.
     */
    public String formatField(int index) {
        String value = "--";
        switch (index) {
            case 0:
                value = String.valueOf(network);
                break;
            case 1:
                value = String.valueOf(areaCode == Integer.MAX_VALUE ? "--" : areaCode);
                break;
            case 2:
                value = String.valueOf(cellCode == Integer.MAX_VALUE ? "--" : cellCode);
                if (!value.equals("--")) {
                    if (network.contains("LTE")) {
                        // LTE codes split into two parts at 256 and WCDMA codes at 65536: 12345678
                        // gives "48225-78" for LTE and "188-24910" for WCDMA. Other networks keep
                        // the plain number.
                        value = cellCode / 256 + "-" + cellCode % 256;
                    } else if (network.contains("WCDMA")) {
                        value = cellCode / 65536 + "-" + cellCode % 65536;
                    }
                }
                break;
            case 3:
                value = String.valueOf(channel == Integer.MAX_VALUE ? "--" : channel);
                break;
            case 4:
                value = String.valueOf(physicalId == Integer.MAX_VALUE ? "--" : physicalId);
                if (!value.equals("--") && network.contains("GSM")) {
                    // GSM ids get their octal form appended, for example 63 becomes "63(77)".
                    value = value + "(" + Integer.toOctalString(Integer.parseInt(value)) + ")";
                }
                break;
            case 5:
                value = String.valueOf(level == Integer.MAX_VALUE ? "--" : level);
                break;
            case 6:
                value = String.valueOf(cellName == null ? "--" : cellName);
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Must equal the highest case in formatField plus one, since index 6 is the last column.
     */
    public static int getFieldCount() {
        return 7;
    }
}
