/*
 * Pings each server of a ConnectTest configuration in turn with the system ping command on a
 * background thread and records every outcome. For each host startPingAll creates a fresh
 * PingResult, pingHost runs the command and parsePingOutput fills that result from ping's summary
 * text. pingHost then updates running counters, stores a LogConnectTable in both the CQT log and
 * the database, and sends message 2 with progress figures; message 22 follows once every server
 * has been tried. The counters are fields shared across hosts and never reset, so a second
 * startPingAll keeps adding to them.
 */
package com.hl.mromrs.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogConnectTable;
import com.hl.mromrs.db.LogCqtTable;
import com.hl.mromrs.db.ServiceTable;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.ConnectTest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ping任务
 */

public class PingTask {

    private PingResult currentResult;   // 当前单次ping结果
    private LogCqtTable cqtTable;

    private DbManager database;

    private ConnectTest testConfig; // ping配置

    private Handler handler;
    private Context context;

    /**
     * Running totals over the hosts: totalDelay sums the parsed average round-trip times of
     * successful pings and avgDelay divides that sum by successCount.
     */
    private double totalDelay, avgDelay, sumLossRate;
    // 成功-成功率
    private double attemptCount, successCount, successRate;
    // 完成时间
    private double totalTime;

    public PingTask(Context context, LogCqtTable cqtTable, ConnectTest testConfig, Handler handler) {
        this.context = context;
        this.cqtTable = cqtTable;
        this.testConfig = testConfig;
        this.handler = handler;
        this.database = DbManager.getInstance();
    }

    /**
     * 按照配置依次ping所有主机
     */
    public void startPingAll() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sequential: pingHost blocks until each ping process exits, so only one host is
                // pinged at a time.
                for (int i = 0; i < testConfig.getServers().size(); i++) {
                    ServiceTable table = testConfig.getServers().get(i);

                    currentResult = new PingResult();
                    currentResult.setService(table);

                    String[] urlStrings = table.getUrl().split("//");
                    pingHost(urlStrings[urlStrings.length - 1], testConfig.getCycleNum());
                }

                // Sent from the worker thread after the last host.
                handler.sendEmptyMessage(22);
            }
        }).start();
    }

    /**
     * 执行ping命令并记录结果
     */
    private void pingHost(String host, int cycleNum) {

        try {
            // Counted before the command runs, so a host whose ping throws still counts as
            // attempted in later progress messages, though no message 2 is sent for it.
            attemptCount += 1;
            // -c takes the packet count from the configuration and -w sets a 100-second deadline;
            // passing an argument array keeps the host from being read by a shell.
            Process mPingProcess = Runtime.getRuntime().exec(
                    new String[]{"ping", "-c", String.valueOf(cycleNum), "-w", "100", host});

            // Blocks until ping exits; stdout is then read and its lines joined without line
            // breaks, so the regex's ".*?", which does not cross line breaks, can span the
            // statistics and rtt lines.
            int status = mPingProcess.waitFor();

            InputStream input = mPingProcess.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            in.close();
            mPingProcess.getErrorStream().close();
            mPingProcess.getOutputStream().close();

            DebugLog.logError("result", "==" + buffer.toString());

            parsePingOutput(buffer.toString());

            // Exit status 0 counts as success. Example with 3 servers: after two successes
            // successRate is 2*100/3 = 66.7, and parsed averages of 20 and 30 ms give avgDelay 25.
            if (status == 0) {
                currentResult.setSuccess(true);

                successCount += 1;
                successRate = successCount * 100 / testConfig.getServers().size();
                // Only successful runs add their elapsed milliseconds to totalTime.
                totalTime += currentResult.getTime();

                totalDelay += currentResult.getAvg();
                avgDelay = totalDelay / successCount;

                DebugLog.logError("成功", host + "=" + currentResult.toString());
            } else {
                currentResult.setSuccess(false);

                DebugLog.logError("失败", host + "=" + currentResult.toString());
                ToastUtil.showToast(context, "ping:" + host + " 失败");
            }

            // 记录
            LogConnectTable table = new LogConnectTable();
            table.setNetType(AppState.networkLabel);
            table.setConnectName(currentResult.getService().getName());
            table.setCategory(currentResult.getService().getCategory());
            table.setSuccess(currentResult.isSuccess());
            table.setTransmitted(currentResult.getTransmitted());
            table.setReceived(currentResult.getReceived());
            table.setLoss(currentResult.getLossPercent());
            table.setTimeDelay(currentResult.getAvg());
            table.setTime(currentResult.getTime());
            // The row goes both into the CQT log's in-memory list and into the database.
            cqtTable.getConnectTables().add(table);
            database.saveLogConnectTable(table);

            // 发送统计结果
            Message message = new Message();
            message.what = 2;
            // Payload is progress %, success %, average delay and total ms; e.g. after the 2nd of
            // 4 hosts with one success of 25 ms taking 2004 ms: "50.0,25.0,25.0,2004".
            message.obj = String.format("%.1f,%.1f,%.1f,%d", attemptCount * 100 / testConfig.getServers().size(),
                    successRate, avgDelay, (int) totalTime);
            handler.sendMessage(message);

        } catch (InterruptedException e) {
            e.printStackTrace();
            DebugLog.logError("异常1", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.logError("异常2", e.getMessage());
        }

    }

    // 解析结果
    private void parsePingOutput(String output) {
        // Empty output leaves the fresh result untouched: counts stay null and timings 0.
        if (output.equals("")) {
            return;
        }

        // Groups 1-4 capture transmitted, received, loss % and elapsed ms; optional group 5 wraps
        // the rtt part, whose groups 6-9 are min/avg/max/mdev. Example: "3 packets transmitted, 3
        // received, 0% packet loss, time 2003msrtt min/avg/max/mdev = 10.1/12.3/15.0/2.1 ms"
        // yields 3, 3, 0, 2003, 10.1, 12.3, 15.0, 2.1.
        Pattern pattern = Pattern.compile("(\\d+)\\spackets\\stransmitted.*?(\\d+)\\sreceived.*?(\\d+)%\\spacket\\sloss.*?time\\s(\\d+)ms(.*?=\\s([^\\/]*)\\/([^\\/]*)\\/([^\\/]*)\\/(.*?)\\sms)?");
        Matcher matcher = pattern.matcher(output);
        // Without an rtt part groups 6-9 are null and those timings fall back to 0; if several
        // matches occur, the last one's values remain.
        while (matcher.find()) {
            DebugLog.logError("正则筛选",
                    matcher.group(1) + "," +
                            matcher.group(2) + "," +
                            matcher.group(3) + "," +
                            matcher.group(4) + "," +
                            matcher.group(6) + "," +
                            matcher.group(7) + "," +
                            matcher.group(8) + "," +
                            matcher.group(9)
            );

            currentResult.setTransmitted(matcher.group(1) == null ? "3" : matcher.group(1));    // 发送包
            currentResult.setReceived(matcher.group(2) == null ? "0" : matcher.group(2));   // 接收包
            currentResult.setLossPercent(matcher.group(3) == null ? "100" : matcher.group(3)); // 丢包率
            currentResult.setTime(Double.parseDouble(matcher.group(4) == null ? "0" : matcher.group(4)));    // 花费时间

            currentResult.setMin(Double.parseDouble(matcher.group(6) == null ? "0" : matcher.group(6))); // 最小
            currentResult.setAvg(Double.parseDouble(matcher.group(7) == null ? "0" : matcher.group(7)));   // 平均
            currentResult.setMax(Double.parseDouble(matcher.group(8) == null ? "0" : matcher.group(8)));   // 最大
            currentResult.setMdev(Double.parseDouble(matcher.group(9) == null ? "0" : matcher.group(9)));   // 偏差
        }

    }

    /**
     * 保存单次结果
     */
    class PingResult {
        /**
         * One host's outcome: startPingAll creates it, parsePingOutput and pingHost fill it, and
         * pingHost copies it into a LogConnectTable.
         */
        ServiceTable service;       // 服务
        boolean success;    // 是否成功
        String transmitted; // 发送包
        String received;    // 接收包

        public ServiceTable getService() {
            return service;
        }

        public void setService(ServiceTable service) {
            this.service = service;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getTransmitted() {
            return transmitted;
        }

        public void setTransmitted(String transmitted) {
            this.transmitted = transmitted;
        }

        public String getReceived() {
            return received;
        }

        public void setReceived(String received) {
            this.received = received;
        }

        public String getLossPercent() {
            return lossPercent;
        }

        public void setLossPercent(String lossPercent) {
            this.lossPercent = lossPercent;
        }

        public double getTime() {
            return time;
        }

        public void setTime(double time) {
            this.time = time;
        }

        public double getMin() {
            return min;
        }

        public void setMin(double min) {
            this.min = min;
        }

        public double getAvg() {
            return avg;
        }

        public void setAvg(double avg) {
            this.avg = avg;
        }

        public double getMax() {
            return max;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public double getMdev() {
            return mdev;
        }

        public void setMdev(double mdev) {
            this.mdev = mdev;
        }

        /**
         * Taken from ping's summary: lossPercent as text, time in ms, and min/avg/max/mdev from
         * the rtt part, or 0 when that part is absent.
         */
        String lossPercent; // 丢包率
        double time;        // 用时
        double min, avg, max, mdev;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            // service is set right after construction in startPingAll, before pingHost logs this
            // text.
            builder.append(service.toString())
                    .append("-->ping:")
                    .append(success ? "成功" : "失败")
                    .append(transmitted)
                    .append(",")
                    .append(received)
                    .append(",")
                    .append(lossPercent)
                    .append(",")
                    .append(time)
                    .append("|")
                    .append(min)
                    .append(",")
                    .append(avg)
                    .append(",")
                    .append(max)
                    .append(",")
                    .append(mdev);
            return builder.toString();
        }

    }
}
