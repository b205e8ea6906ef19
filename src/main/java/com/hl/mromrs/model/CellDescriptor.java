/*
 * Holds one LTE band row parsed from a 13-column string array. It turns a channel number into a
 * readable line of band, channel and frequency. The constructor fills every field from the array
 * in column order, and the getters and setters then read or replace single fields. formatLine
 * combines bandNumber, bandName, mode, the two reference frequencies with their reference
 * channels, and for higher bands the bandwidth. formatFloat is its only helper and decides how
 * whole-number frequencies print.
 */
package com.hl.mromrs.model;

/**
 * 小区参数描述: one LTE band, a row of assets/Lte.csv.
 */
public class CellDescriptor {
    private int bandNumber;
    private String mode;
    private String region;
    private int firstEarfcn;
    private int lastEarfcn;
    private float ulFreq;
    private float freqStep;
    private int ulEarfcnRef;
    private float dlFreq;
    private float freqSpacing;
    private int dlEarfcnRef;
    private String bandName;
    private float bandwidth;

    /**
     * Reads columns 0 to 12 by position, so the array needs at least 13 entries or an
     * ArrayIndexOutOfBoundsException is thrown partway through. Numeric columns must parse:
     * Integer.valueOf and Float.valueOf throw NumberFormatException on blank or non-numeric text,
     * and Integer.valueOf rejects a value such as "1.0".
     */
    public CellDescriptor(String[] data) {
        bandNumber = Integer.valueOf(data[0]);
        mode = data[1];
        region = data[2];
        firstEarfcn = Integer.valueOf(data[3]);
        lastEarfcn = Integer.valueOf(data[4]);
        ulFreq = Float.valueOf(data[5]);
        freqStep = Float.valueOf(data[6]);
        ulEarfcnRef = Integer.valueOf(data[7]);
        dlFreq = Float.valueOf(data[8]);
        freqSpacing = Float.valueOf(data[9]);
        dlEarfcnRef = Integer.valueOf(data[10]);
        bandName = data[11];
        bandwidth = Float.valueOf(data[12]);
    }

    public int getBandNumber() {
        return bandNumber;
    }

    public void setBandNumber(int bandNumber) {
        this.bandNumber = bandNumber;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getFirstEarfcn() {
        return firstEarfcn;
    }

    public void setFirstEarfcn(int firstEarfcn) {
        this.firstEarfcn = firstEarfcn;
    }

    public int getLastEarfcn() {
        return lastEarfcn;
    }

    public void setLastEarfcn(int lastEarfcn) {
        this.lastEarfcn = lastEarfcn;
    }

    public float getUlFreq() {
        return ulFreq;
    }

    public void setUlFreq(float ulFreq) {
        this.ulFreq = ulFreq;
    }

    public float getFreqStep() {
        return freqStep;
    }

    public void setFreqStep(float freqStep) {
        this.freqStep = freqStep;
    }

    public int getUlEarfcnRef() {
        return ulEarfcnRef;
    }

    public void setUlEarfcnRef(int ulEarfcnRef) {
        this.ulEarfcnRef = ulEarfcnRef;
    }

    public float getDlFreq() {
        return dlFreq;
    }

    public void setDlFreq(float dlFreq) {
        this.dlFreq = dlFreq;
    }

    public float getFreqSpacing() {
        return freqSpacing;
    }

    public void setFreqSpacing(float freqSpacing) {
        this.freqSpacing = freqSpacing;
    }

    public int getDlEarfcnRef() {
        return dlEarfcnRef;
    }

    public void setDlEarfcnRef(int dlEarfcnRef) {
        this.dlEarfcnRef = dlEarfcnRef;
    }

    public String getBandName() {
        return bandName;
    }

    public void setBandName(String bandName) {
        this.bandName = bandName;
    }

    public float getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(float bandwidth) {
        this.bandwidth = bandwidth;
    }

    /**
     * Builds one display line for a channel. The second channel is channel + 18000. Each frequency
     * moves 0.1 MHz per channel from its own reference channel. Example: channel 100 with
     * dlEarfcnRef 0 and dlFreq 2110 gives freq2 2120. Channel2 18100 with ulEarfcnRef 18000 and
     * ulFreq 1920 gives freq1 1930.
     */
    public String formatLine(int channel) {
        String strBandNumber = String.valueOf(bandNumber);
        int channel2 = channel + 18000;
        // The step is the fixed 0.1f, and freqStep and freqSpacing are read in but not used here.
        // A channel below its reference channel gives a frequency below the reference frequency.
        float freq2 = dlFreq + ((channel - dlEarfcnRef) * 0.1f);
        float freq1 = ulFreq + ((channel2 - ulEarfcnRef) * 0.1f);
        String line = "";
        // Below 33 both frequencies go through formatFloat; otherwise they print as raw floats and
        // bandwidth is appended.
        if (bandNumber < 33) {
            line = strBandNumber + "(" + bandName + ")," + mode +
                    "," + channel + "/" + channel2 + "," +
                    formatFloat(freq2) + "/" + formatFloat(freq1) + " MHz";
        } else {
            // Here the frequencies are joined into the string as raw floats, so a whole value such
            // as 2350 prints as "2350.0". Bandwidth goes through formatFloat, so 20 prints as
            // "20".
            line = strBandNumber + "(" + bandName + ")," + mode +
                    "," + channel + "/" + channel2 + "," +
                    freq2 + "/" + freq1 + "," + formatFloat(bandwidth) + " MHz";
        }
        return line;
    }

    /**
     * Prints a float without the trailing ".0" when it holds a whole number: 2120.0 gives "2120"
     * and 2110.5 gives "2110.5". The int cast drops the fraction, so any value with a fractional
     * part fails the equality test and keeps its float text.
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
