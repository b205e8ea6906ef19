package com.hl.mromrs.model;

/**
 * 小区参数描述
 */
public class CellDescriptor {
    private int netType;
    private String cellName;
    private String site;
    private int channelStart;
    private int bandId;
    private float freqBase;
    private float freqStep;
    private int channelBase;
    private float freqAlt;
    private float freqSpacing;
    private int channelAlt;
    private String band;
    private float power;

    /**
     * Takes 13 positional fields, indexes 0 to 12; extra entries are ignored. A shorter array
     * throws ArrayIndexOutOfBoundsException. A non-numeric value in a numeric slot throws
     * NumberFormatException.
     */
    public CellDescriptor(String[] data) {
        netType = Integer.valueOf(data[0]);
        cellName = data[1];
        site = data[2];
        channelStart = Integer.valueOf(data[3]);
        bandId = Integer.valueOf(data[4]);
        freqBase = Float.valueOf(data[5]);
        freqStep = Float.valueOf(data[6]);
        channelBase = Integer.valueOf(data[7]);
        freqAlt = Float.valueOf(data[8]);
        freqSpacing = Float.valueOf(data[9]);
        channelAlt = Integer.valueOf(data[10]);
        band = data[11];
        power = Float.valueOf(data[12]);
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getCellName() {
        return cellName;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public int getChannelStart() {
        return channelStart;
    }

    public void setChannelStart(int channelStart) {
        this.channelStart = channelStart;
    }

    public int getBandId() {
        return bandId;
    }

    public void setBandId(int bandId) {
        this.bandId = bandId;
    }

    public float getFreqBase() {
        return freqBase;
    }

    public void setFreqBase(float freqBase) {
        this.freqBase = freqBase;
    }

    public float getFreqStep() {
        return freqStep;
    }

    public void setFreqStep(float freqStep) {
        this.freqStep = freqStep;
    }

    public int getChannelBase() {
        return channelBase;
    }

    public void setChannelBase(int channelBase) {
        this.channelBase = channelBase;
    }

    public float getFreqAlt() {
        return freqAlt;
    }

    public void setFreqAlt(float freqAlt) {
        this.freqAlt = freqAlt;
    }

    public float getFreqSpacing() {
        return freqSpacing;
    }

    public void setFreqSpacing(float freqSpacing) {
        this.freqSpacing = freqSpacing;
    }

    public int getChannelAlt() {
        return channelAlt;
    }

    public void setChannelAlt(int channelAlt) {
        this.channelAlt = channelAlt;
    }

    public String getBand() {
        return band;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }

    /**
     * Builds one display line for a channel. The second channel is channel + 18000. Each frequency
     * moves 0.1 MHz per channel from its own reference channel. Example: channel 100 with
     * channelAlt 0 and freqAlt 2110 gives freq2 2120. Channel2 18100 with channelBase 18000 and
     * freqBase 1920 gives freq1 1930.
     */
    public String formatLine(int channel) {
        String strNetType = String.valueOf(netType);
        String strCellName = cellName;
        int channel2 = channel + 18000;
        float freq2 = freqAlt + ((channel - channelAlt) * 0.1f);
        float freq1 = freqBase + ((channel2 - channelBase) * 0.1f);
        float p = power;
        String line = "";
        // Below 33 both frequencies go through formatFloat; otherwise they print as raw floats and
        // power is appended.
        if (netType < 33) {
            line = strNetType + "(" + band + ")," + cellName +
                    "," + channel + "/" + channel2 + "," +
                    formatFloat(freq2) + "/" + formatFloat(freq1) + " MHz";
        } else {
            line = strNetType + "(" + band + ")," + cellName +
                    "," + channel + "/" + channel2 + "," +
                    freq2 + "/" + freq1 + "," + formatFloat(p) + " MHz";
        }
        return line;
    }

    /**
     * Drops the ".0" from whole values: 2120.0f gives "2120" and 2120.5f gives "2120.5".
     */
    private String formatFloat(float value) {
        String result = "";
        int intValue = (int) value;
        if (intValue == value) {
            result = String.valueOf(intValue);
        } else {
            result = String.valueOf(value);
        }
        return result;
    }
}
