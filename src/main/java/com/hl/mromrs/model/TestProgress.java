package com.hl.mromrs.model;

/**
 * Summary of a replayed log. The names are kept from the callers: traffic is the distance in
 * metres, successCount the average RSRP, failCount the average RSRQ, speed the average SINR and
 * elapsed the duration as "HH:mm:ss".
 */
public class TestProgress {
    private int traffic;
    private int successCount;
    private int failCount;
    private double speed;
    private String elapsed = "";

    public int getTraffic() {
        return traffic;
    }

    public void setTraffic(int traffic) {
        this.traffic = traffic;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getElapsed() {
        return elapsed;
    }

    public void setElapsed(String elapsed) {
        this.elapsed = elapsed;
    }

    @Override
    public String toString() {
        return "里程:" + traffic + "m,RSRP:" + successCount + ",RSRQ:" + failCount + ",SINR:" + speed + ",时长:" + elapsed;
    }
}
