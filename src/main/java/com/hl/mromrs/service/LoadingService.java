/*
 * Logs the saved user into a web service inside a hidden WebView and reports whether a session ID
 * was obtained. onStartCommand reads the stored username and password and calls login, which posts
 * them as a form to AppConstants.loginUrl. onPageFinished then loads syncLoginUrl, webBaseUrl and
 * sidUrl in turn, each only after the one before it has finished. On sidUrl, injected JavaScript
 * hands the page HTML to WebJsBridge.showSource, which strips the tags, stores the text
 * URL-encoded in AppConstants.sessionId and reports true or false through the static callback. A
 * main-frame error on any page of the chain clears cookies and reports false instead.
 */
package com.hl.mromrs.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.PreferencesHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadingService extends Service {
    /**
     * The single live WebView: login destroys the previous one before building a replacement, and
     * onDestroy releases the last one.
     */
    private WebView webView;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Credentials come from the "userInfo" preferences; when nothing was saved, the literal
        // default strings are posted as they are.
        SharedPreferences preferences = PreferencesHolder.getPreferences(getApplicationContext(),
                "userInfo");
        String username = preferences.getString("username", "sample_user");
        String password = preferences.getString("userpwd", "YOUR_PASSWORD");

        /**
         * 调用登录方法
         */
        login(username, password);
        // Every start replaces the WebView with a new one and reruns the whole login chain.
        return super.onStartCommand(intent, flags, startId);
    }

    private void login(String username, String password) {
        /**
         * 构建一个新的WebView
         */
        AppConstants.clearWebCookies();
        // Destroying the old WebView before replacing it keeps a repeated start from leaving an
        // earlier page chain running alongside the new one.
        if (webView != null)
            webView.destroy();
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // JavaScript must stay enabled because the SID is read by javascript: URLs that call back
        // into java_obj.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        /**
         * 构建与网页建立通道的js对象
         */
        WebJsBridge jsBridge = new WebJsBridge();
        // The name "java_obj" must match the window.java_obj calls injected on sidUrl; renaming
        // only one side stops the SID from ever arriving.
        webView.addJavascriptInterface(jsBridge, "java_obj");
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 控制重定向如果有重定向行为,将重定向的网址用当前的WebView加载
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Redirect targets load in this same WebView, so they also reach onPageFinished
                // and can advance the chain.
                view.loadUrl(url);
                return true;
            }

            /**
             * 加载完成执行此回调,通过url判断和下一步应该加载什么网址
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DebugLog.logError("加载网址", url);
                // The next step is chosen by exact string equality with the finished URL; a page
                // that finishes at any other address loads nothing further.
                if (url.equals(AppConstants.loginUrl)) {
                    DebugLog.logError("sync_loginUrl", AppConstants.syncLoginUrl);
                    webView.loadUrl(AppConstants.syncLoginUrl);
                } else if (url.equals(AppConstants.syncLoginUrl)) {
                    DebugLog.logError("loginWebUrl", AppConstants.webBaseUrl);
                    webView.loadUrl(AppConstants.webBaseUrl);
                } else if (url.equals(AppConstants.webBaseUrl)) {
                    DebugLog.logError("userSidUrl", AppConstants.sidUrl);
                    webView.loadUrl(AppConstants.sidUrl);
                }

                // This is a separate if, not another else-if branch: sidUrl is the last step, so
                // no further page is loaded and the HTML is read instead.
                if (url.equals(AppConstants.sidUrl)) {
                    /**
                     * 加载用户的SID
                     */
                    view.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                    // The share-description content is only logged by showDescription and plays no
                    // part in the login result.
                    view.loadUrl("javascript:window.java_obj.showDescription(document.querySelector('meta[name=\"share-description\"]').getAttribute('content'));");
                }
            }

            /**
             * 网络请求错误处理
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.logError("错误", error.getDescription().toString());
                // A failed page of the login chain ends it: cookies are cleared and the failure
                // reported, so the main screen stops waiting.
                if (request.isForMainFrame() && (view.getUrl().equals(AppConstants.loginUrl) || view.getUrl()
                        .equals(AppConstants.syncLoginUrl) || view.getUrl()
                        .equals(AppConstants.webBaseUrl) || view.getUrl()
                        .equals(AppConstants.sidUrl))) {
                    DebugLog.logError("加载失败", view.getUrl() + "->清除Cookie");
                    AppConstants.clearWebCookies();
                    // The callback is static and may be unset, in which case the result is
                    // dropped.
                    if (callback != null) {
                        callback.onLoginResult(false);
                    }
                }
            }
        });
        // Form body: user_name and password are percent-encoded with Uri.encode, and name is
        // fixed. For example, username "a b" becomes user_name=a%20b.
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("user_name").append("=").append(Uri.encode(username));
        paramsBuilder.append("&").append("password").append("=").append(Uri.encode(password));
        paramsBuilder.append("&").append("name").append("=").append("net_auto_login");
        String params = paramsBuilder.toString();
        webView.postUrl(AppConstants.loginUrl, params.getBytes());
    }

    @Override
    public void onDestroy() {
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so returning null refuses binding.
        return null;
    }

    /**
     * 获取网页SID的js类
     */
    public final class WebJsBridge {
        /**
         * JavascriptInterface methods run on the WebView's bridge thread, not the main thread, so
         * onLoginResult(true) is also delivered on that thread.
         */
        @JavascriptInterface
        public void showSource(String html) throws UnsupportedEncodingException {
            // 利用正则表达式匹配html标签，将其内容替换为空字符串
            Pattern pattern = Pattern.compile("<([^>]*)>");
            Matcher matcher = pattern.matcher(html);
            DebugLog.logError("html", "length=" + html.length());
            StringBuffer buffer = new StringBuffer();
            // Each tag match is replaced with nothing: "<p>abc</p>" leaves "abc". Text between
            // tags, including whitespace, is kept.
            boolean result = matcher.find();
            while (result) {
                matcher.appendReplacement(buffer, "");
                result = matcher.find();
            }
            matcher.appendTail(buffer);
            String sid = buffer.toString();
            // URL-encoding lets UploadService append the SID directly to logUploadUrl. UTF-8 is
            // always supported, so the declared exception does not occur in practice.
            AppConstants.sessionId = URLEncoder.encode(sid, "UTF-8");
            DebugLog.logError("sid", "==" + (TextUtils.isEmpty(AppConstants.sessionId) ? "empty" : "obtained"));
            // If no text is left after the tags are removed, the login counts as failed and
            // cookies are cleared before false is reported.
            if (TextUtils.isEmpty(AppConstants.sessionId)) {
                AppConstants.clearWebCookies();
                if (callback != null) {
                    callback.onLoginResult(false);
                }
            } else {
                if (callback != null) {
                    callback.onLoginResult(true);
                }
            }
        }

        @JavascriptInterface
        public void showDescription(String str) {
            DebugLog.logError("description", str);
        }
    }

    /**
     * 登录回调
     */
    private static LoginCallback callback;

    /**
     * The field is static, so one listener serves every instance of the service and remains set
     * across restarts; passing null stops reports.
     */
    public static void setCallback(LoginCallback c) {
        callback = c;
    }

    /**
     * Errors report from WebViewClient callbacks on the main thread, while the SID result comes
     * from the JavaScript bridge thread.
     */
    public interface LoginCallback {
        void onLoginResult(boolean result);
    }
}
