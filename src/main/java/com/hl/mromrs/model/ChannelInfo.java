package com.hl.mromrs.model;

import java.util.Locale;

/**
 * GSM频段: one row of assets/Gsm.csv, columns band name, first ARFCN, last ARFCN, uplink
 * frequency of the first ARFCN (MHz) and duplex spacing (MHz), e.g. "DCS1800,512,885,1710.2,95".
 * Channels are 0.2 MHz apart.
 */
public class ChannelInfo {
    private String band;
    private int startChannel;
    private int endChannel;
    private float startFreq;
    private float duplex;

    /**
     * Takes the five fields in order; a shorter row throws ArrayIndexOutOfBoundsException and a
     * non-numeric number field NumberFormatException.
     */
    public ChannelInfo(String[] data) {
        band = data[0];
        startChannel = Integer.valueOf(data[1].trim());
        endChannel = Integer.valueOf(data[2].trim());
        startFreq = Float.valueOf(data[3].trim());
        duplex = Float.valueOf(data[4].trim());
    }

    public int getStartChannel() {
        return startChannel;
    }

    public int getEndChannel() {
        return endChannel;
    }

    /**
     * Band name, channel and uplink/downlink frequency, comma-separated: ARFCN 600 of the row
     * above gives "DCS1800,600,1727.8/1822.8 MHz".
     */
    public String describeChannel(int arfcn) {
        double up = startFreq + (arfcn - startChannel) * 0.2;
        double down = up + duplex;
        return band + "," + arfcn + "," + String.format(Locale.US, "%.1f/%.1f MHz", up, down);
    }
}
