/*
 * Measures web page load time and download speed by loading a list of URLs one at a time, each in
 * a fresh WebView. runNext starts each load, and the run advances only through the WebViewClient
 * callbacks. On page finish or main-frame error they call saveResult, tear the view down and call
 * runNext again. saveResult stores a LogWebTable in the CQT table and the database and posts a
 * what=1 progress message; after the last URL, runNext resets the totals and sends what=11. Speeds
 * come from the device's received-byte counter, sampled at the start, on each progress update and
 * at the end.
 */
package com.hl.mromrs.util;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogCqtTable;
import com.hl.mromrs.db.LogWebTable;
import com.hl.mromrs.db.ServiceTable;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.TestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Web页面测试
 */
public class WebSpeedTest {
    private Context context;
    private LogCqtTable cqtTable;
    private TestResult testPlan;
    /**
     * Each server URL repeated testCount times, in server order; pageIndex is the position in this
     * list.
     */
    private List<String> urls = new ArrayList<>();
    private WebView webView;
    private WebSettings webSettings;
    private int successCount;
    private long startTime;
    private double totalSpeed;
    private long totalTime;
    private String currentUrl;
    private long startRxBytes;
    private DbManager logDb;
    private long avgTime;
    private Double successRate;
    /**
     * Highest sampled speed of the current page, reset in runNext; peakSpeed keeps the highest
     * across the whole run.
     */
    private double maxSpeed;
    private Handler handler;
    private double peakSpeed;
    private Timer timer;
    private long lastRxBytes;
    private long lastTimeMillis;
    private int pageIndex;


    public WebSpeedTest(Context context,
                        LogCqtTable cqtTable,
                        TestResult testPlan,
                        Handler handler) {
        this.context = context;
        this.cqtTable = cqtTable;
        this.testPlan = testPlan;
        this.handler = handler;
        logDb = DbManager.getInstance();

        // For example, two servers A and B with a test count of 3 give A, A, A, B, B, B.
        for (int j = 0; j < testPlan.getServers().size(); j++) {
            for (int i = 0; i < testPlan.getTestCount(); i++) {
                urls.add(testPlan.getServers().get(j).getUrl());
            }

        }
    }

    /**
     * 加载执行到下一条web地址
     */
    public void runNext() {
        maxSpeed = 0;//置空最大速率，以便于下一次测试使用
        // While URLs remain, each page gets a new WebView plus fresh start time and byte
        // baselines, so the previous page's traffic is left out.
        if (pageIndex < urls.size()) {
            initWebView();
            startTime = TimeUtil.nowMillis();
            lastTimeMillis = startTime;
            startRxBytes = getRxBytes();
            lastRxBytes = startRxBytes;
            webView.loadUrl(urls.get(pageIndex));
        } else {
            // Resetting here lets the same instance run the plan again; what=11 tells the handler
            // the run has finished.
            pageIndex = 0;
            successCount = 0;
            totalSpeed = 0;
            totalTime = 0;
            peakSpeed = 0;
            handler.sendEmptyMessage(11);
        }
    }


    /**
     * 初始化webView
     */
    private void initWebView() {
        webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        //允许js脚本
        webSettings.setJavaScriptEnabled(true);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置不使用缓存，排除缓存影响
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed image or script does not fail the page; only the main document counts.
                if (!request.isForMainFrame()) {
                    return;
                }
                DebugLog.logError("网页测试失败", view.getOriginalUrl() + "->" + error.getDescription());
                Toast.makeText(context, view.getTitle() + "请求失败:" +
                        error.getErrorCode() + "->" +
                        error.getDescription().toString(), Toast.LENGTH_LONG).show();
                // pageIndex advances before saveResult because saveResult finds the server at
                // pageIndex - 1 and reports progress from pageIndex.
                pageIndex++;

                //如果出错也要作记录
                saveResult(false);
                destroyWebView();
                runNext();
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Unlike the error path, this also raises successCount, which drives both the
                // success rate and the average time.
                pageIndex++;
                successCount++;
                saveResult(true);//在被加载完的时候，执行测试结果
                destroyWebView();
                runNext();//循环执行下一个页面的下载测试结果
            }

            // Returning true cancels any navigation the page starts, so redirects and link targets
            // are not loaded in this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //拦截跳转，不在WebView中加载新地址
                return true;
            }
        });

        //设置Web Chrome客户端
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Each progress callback samples the speed since the previous callback and raises
                // both the per-page and the whole-run maxima.
                if (newProgress <= 100) {
                    double curSpeed = sampleSpeed();
                    maxSpeed = curSpeed > maxSpeed ? curSpeed : maxSpeed;
                    peakSpeed = curSpeed > peakSpeed ? curSpeed : peakSpeed;
                }

                DebugLog.logError("newProgress", view.getUrl() + "==" + maxSpeed + "==" + peakSpeed);
            }

        });
    }

    /**
     * 保存测试结果
     */
    private void saveResult(Boolean isSuccess) {
        long now = TimeUtil.nowMillis();
        long endRxBytes = getRxBytes();
        long duration = now - startTime;
        long rxByteDiff = endRxBytes - startRxBytes;
        // Converts bytes to megabits per second on a 1024 base: /1024/1024*8 gives megabits, and
        // *1000/duration turns milliseconds into seconds. For example, 2,097,152 bytes over 2000
        // ms gives 16 / 2 = 8.
        double speed = rxByteDiff * 1.0 / 1024 / 1024 * 8 * 1000 / duration;
        totalSpeed += speed;

        LogWebTable logWebTable = new LogWebTable();
        logWebTable.setNetType(AppState.networkLabel);
        // Maps the finished page back to its server: with a test count of 3, pageIndex 4 gives (4
        // - 1) / 3 = 1, the second server.
        ServiceTable serviceTable = testPlan.getServers().get((pageIndex - 1) / testPlan.getTestCount());
        logWebTable.setWebName(serviceTable.getName());
        logWebTable.setCategory(serviceTable.getCategory());
        logWebTable.setTime(duration * 1.0 / 1000);
        logWebTable.setSuccessRate(isSuccess ? 100.0 : 0.0);

        logWebTable.setAvrgSpeed(speed);
        // The page maximum is stored only when it exceeds the average speed; otherwise 0.0 is
        // stored.
        logWebTable.setMaxSpeed(maxSpeed > speed ? maxSpeed : 0.0);
        DebugLog.logError("webTable", logWebTable.toString());

        //保存CQT结果
        cqtTable.getWebTables().add(logWebTable);
        logDb.saveLogWebTable(logWebTable);

        //以下是界面显示的结果
        successRate = successCount * 100.0 / urls.size();
        totalTime += duration;
        avgTime = (long) (totalTime * 1.0 / successCount);
        Message msg = new Message();
        msg.what = 1;
        // The UI message is comma-separated: percent done, success rate, average time in ms, mean
        // speed per finished page, and peakSpeed.
        msg.obj = pageIndex * 100.0 / urls.size() + "," + String.format("%.1f", successRate)
                + "," + avgTime + "," + String.format("%.2f", totalSpeed / pageIndex)
                + "," + String.format("%.2f", peakSpeed);
        handler.sendMessage(msg);
    }


    /**
     * 获取当前下行速率
     *
     * @return 兆比特/秒
     */
    private double sampleSpeed() {
        // Speed between this call and the previous one, in the same units as saveResult. The
        // lastTimeMillis check returns 0.0 when no baseline exists, and the timeDiff check avoids
        // dividing by zero within one millisecond; both baselines then move to now.
        long now = getRxBytes();
        long nowTimeMillis = System.currentTimeMillis();
        long bytesDiff = now - lastRxBytes;
        long timeDiff = nowTimeMillis - lastTimeMillis;
        double speed = 0.0;
        if (lastTimeMillis != 0 && timeDiff != 0)
            speed = bytesDiff * 1.0 / 1024 / 1024 * 8 * 1000 / timeDiff;
        lastTimeMillis = nowTimeMillis;
        lastRxBytes = now;
        return speed;

    }

    /**
     * 将毫秒转换成 时:分:秒 格式（不含天数）
     */
    private String formatDuration(long milliSeconds) {
        // Days are computed but left out of the output, e.g. 90,061,000 ms (one day plus 1 h 1 min
        // 1 s) formats as "01:01:01".
        long days = milliSeconds / (1000 * 60 * 60 * 24);
        long hours = (milliSeconds - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
        long minutes = (milliSeconds - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60)))
                / (1000 * 60);
        long seconds = (milliSeconds - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60))
                - (minutes * (1000 * 60))) / 1000;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }


    /**
     * 通过TrafficStats获取设备已接收的字节数，
     * 不支持统计时返回0
     */
    private long getRxBytes() {
        int uid = context.getApplicationInfo().uid;
        // The per-UID counter only decides whether statistics are supported; the value returned is
        // the device-wide total, so traffic from other apps is counted too.
        return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes());
    }

    /**
     * 获取设备已发送的字节数，不支持统计时返回0
     */
    private long getTxBytes() {
        int uid = context.getApplicationInfo().uid;
        // Same rule as getRxBytes, applied to sent bytes.
        return TrafficStats.getUidTxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalTxBytes());
    }


    public void destroyWebView() {
        // Nulling the field makes a second call do nothing, and runNext builds a new WebView for
        // the next page.
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }
}
