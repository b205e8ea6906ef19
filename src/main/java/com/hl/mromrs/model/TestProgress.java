/*
 * Holds the summary figures of one replayed log, filled field by field through its setters and
 * rendered as one labelled line by toString; it computes nothing itself.
 */
package com.hl.mromrs.model;

/**
 * Summary of a replayed log: the distance in metres, the average RSRP, RSRQ and SINR, and the
 * duration as "HH:mm:ss".
 */
public class TestProgress {
    private int distance;
    private int averageRsrp;
    private int averageRsrq;
    /**
     * SINR is a double while RSRP and RSRQ are ints, so only the SINR average keeps a fraction.
     */
    private double averageSinr;
    /**
     * Starts empty rather than null, so toString prints an empty 时长 instead of "null" when no
     * duration was set.
     */
    private String duration = "";

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getAverageRsrp() {
        return averageRsrp;
    }

    public void setAverageRsrp(int averageRsrp) {
        this.averageRsrp = averageRsrp;
    }

    public int getAverageRsrq() {
        return averageRsrq;
    }

    public void setAverageRsrq(int averageRsrq) {
        this.averageRsrq = averageRsrq;
    }

    public double getAverageSinr() {
        return averageSinr;
    }

    public void setAverageSinr(double averageSinr) {
        this.averageSinr = averageSinr;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "里程:" + distance + "m,RSRP:" + averageRsrp + ",RSRQ:" + averageRsrq + ",SINR:" + averageSinr + ",时长:" + duration;
    }
}
