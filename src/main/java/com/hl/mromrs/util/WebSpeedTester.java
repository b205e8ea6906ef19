/*
 * Runs a web page load test: each URL in a plan's server list is loaded in a fresh off-screen
 * WebView, getTestCount times over, while a progress bar and logs report throughput. All state is
 * static, so only one test runs at a time, and index carries the position between callbacks.
 * startTest loads the entry at index modulo the list size. onPageFinished or a main-frame
 * onReceivedError advances index and calls startTest again, chaining loads until index reaches
 * list size times repeat count; then the counters reset.
 */
package com.hl.mromrs.util;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hl.mromrs.db.ServiceTable;
import com.hl.mromrs.model.TestResult;

import java.util.List;

/**
 * web 业务测试调度类，以及初始化 web 视图
 */

public class WebSpeedTester {
    /**
     * Counts loads started across repeats rather than a list position; e.g. with 2 URLs the third
     * load has index 2, and 2 % 2 picks the first URL again.
     */
    public static int index = 0; //当前要处理的 url 在 list 中的位置
    private static List<ServiceTable> urlList;
    private static int repeatTimes = 1;
    public static ProgressBar progressBar;
    private static TestResult plan = null;
    private static int finishedCount = 0; // 已经完成的数量（包含次数）
    private static int sessionCount = 0;
    private static WebView webView;
    private static long startRxBytes;
    private static long startTime;
    private static long lastRxBytes;
    private static long lastTime;
    private static long maxSpeed;

    // 获取从开启到现在的下载字节数
    public static long getRxBytes(Context context) {
        // Gives device-wide received bytes when the per-uid counter is supported and 0 otherwise,
        // so the speeds include other apps' traffic.
        return (TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes()));
    }

    // 获取从开启到现在的上传字节数
    public static long getTxBytes(Context context) {
        return (TrafficStats.getUidTxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalTxBytes()));
    }

    // 获取当前的平均网络速度
    public static long measureSpeed(Context context) {
        long nowTotalRxBytes = getRxBytes(context);
        long nowTime = TimeUtil.nowMillis();
        // Integer steps in order: bytes to KB, times 1000 over elapsed ms, then times 8; e.g.
        // 512000 bytes in 500 ms gives 500 * 1000 / 500 * 8 = 8000 kbps. Zero elapsed time returns
        // 0.
        long speed = nowTime - lastTime != 0 ? (nowTotalRxBytes - lastRxBytes) / 1024 * 1000 / (nowTime - lastTime) * 8 : 0; // kbps
        lastTime = nowTime;
        lastRxBytes = nowTotalRxBytes;
        return speed;
    }

    public static void startTest(Context context, TestResult plan, ProgressBar bar) {
        WebSpeedTester.plan = plan;
        WebSpeedTester.urlList = plan.getServers();
        WebSpeedTester.repeatTimes = plan.getTestCount();
        WebSpeedTester.progressBar = bar;
        // Total loads are list size times repeat count; e.g. 3 URLs with 2 repeats stop once index
        // reaches 6.
        if (index < (urlList.size() * repeatTimes)) {
            initWebView(context, bar);
            startRxBytes = getRxBytes(context);
            startTime = TimeUtil.nowMillis();
            webView.loadUrl(urlList.get(index % urlList.size()).getUrl());
        } else {
            // Resetting here lets the next startTest begin again from the first URL.
            index = 0;
            finishedCount = 0;
            sessionCount = 0;
        }
    }

    public static void initWebView(Context context, ProgressBar progressBar) {
        webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                index++;
                finishedCount++;
                // Each finished load moves the bar by 100 / total; with 6 loads the third finish
                // sets it to (int) 50.0 = 50.
                double step = 100.0 / (urlList.size() * repeatTimes);
                progressBar.setProgress((int) (step * finishedCount));
                Log.e("onPageFinished", view.getProgress() + "==" + (int) (step * finishedCount));
                long currentTotalRxBytes = getRxBytes(context);
                long nowTime = TimeUtil.nowMillis();
                long timeInterval = nowTime - startTime;
                long downKB = (currentTotalRxBytes - startRxBytes) / 1024;
                // Average speed for the whole page: KB received since startTest, times 1000 over
                // elapsed ms, times 8 for kbps.
                long kb = downKB * 1000 / timeInterval * 8; // kbps
                Log.e("result:", view.getTitle() + "===" + kb + "kbps==" + timeInterval / 1000 + "==" + downKB);
                Log.e("maxSpeed", "==" + maxSpeed);
                // Destroys this view before startTest creates the next one.
                view.destroy();
                maxSpeed = 0;
                startTest(context, plan, WebSpeedTester.progressBar);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the main document's error ends the load; a failed sub-resource leaves it to
                // onPageFinished.
                if (!request.isForMainFrame()) {
                    return;
                }
                Log.e("错误:", error.getErrorCode() + "==" + error.getDescription().toString());
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                view.stopLoading();
                view.destroy();
                // A failed main-frame load still advances index, so the chain moves on to the next
                // URL, but finishedCount is not incremented and the bar does not step for it.
                index++;
                maxSpeed = 0;
                startTest(context, plan, WebSpeedTester.progressBar);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Samples measureSpeed on each progress report and keeps the peak in maxSpeed,
                // which is reset to 0 after each load ends.
                if (newProgress <= 100) {
                    long speed = measureSpeed(context);
                    maxSpeed = (speed <= maxSpeed ? maxSpeed : speed);
                }
            }
        });
    }

    /**
     * Sets the plan fields without loading anything or touching index.
     */
    public static void setPlan(TestResult plan, ProgressBar progressBar) {
        WebSpeedTester.plan = plan;
        WebSpeedTester.urlList = plan.getServers();
        WebSpeedTester.repeatTimes = plan.getTestCount();
        WebSpeedTester.progressBar = progressBar;
    }


}
