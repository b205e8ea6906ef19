/*
 * Loads the page named by the launching intent's "url" extra into a WebView and keeps a progress
 * HUD up until the page finishes or reports an error. Links with a few app-specific or mail/phone
 * schemes are handed to other apps through ACTION_VIEW, and all other links stay in the same
 * WebView. A page's file-input request is sent to the image gallery and answered later in
 * onActivityResult through the stored callback. The back key walks WebView history. A rightward
 * horizontal swipe drags the whole window and either finishes the activity or springs back. The
 * BaseActivity hooks refreshData, saveData and releaseResources resume, pause and destroy the
 * WebView and report to MobclickAgent.
 */
package com.hl.mromrs.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.util.HudFactory;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.networkoptimize.R;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

/**
 * 加载传入url的网页页面
 */
public class UserActivity extends BaseActivity {
    /**
     * Pending upload callback for the page, stored by onShowFileChooser and answered exactly there
     * in onActivityResult; it bridges the two because the pick result arrives asynchronously.
     */
    ValueCallback<Uri[]> fileChooserCallback;
    private WebView webView;
    private KProgressHUD progressHud;
    private View rootView;
    /**
     * Screen width in pixels, used both as the swipe-dismiss threshold (a third of it) and as the
     * end position of the slide-out animation.
     */
    private int screenWidth;
    /**
     * Swipe tracking state: downX/downY are captured on ACTION_DOWN, deltaX is signed (positive
     * means rightward), deltaY is always the absolute vertical distance.
     */
    private float downX, downY, currentX, currentY, deltaX, deltaY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // The decor view is what gets shifted during a swipe, so the whole window, not just the
        // WebView, follows the finger.
        rootView = getWindow().getDecorView();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        initViews();
    }

    private void initViews() {
        // Shown before loading starts; onPageFinished and onReceivedError are the only places that
        // dismiss it.
        progressHud = HudFactory.create(this, null);
        progressHud.show();
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                } else {
                    try {
                        // If no installed app handles the scheme, startActivity throws; the catch
                        // still returns true so the WebView does not try to load a scheme it
                        // cannot render.
                        if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("dianping://") || url.startsWith("tbopen://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            UserActivity.this.startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        return true;
                    }
                    // Ordinary links are loaded into this same WebView instead of an external
                    // browser, so they join its back history.
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DebugLog.logError("sss", url);
                progressHud.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is called for failing subresources as well as the main page, so
                // any such error also removes the HUD.
                super.onReceivedError(view, request, error);
                DebugLog.logError("eee", error.toString());
                progressHud.dismiss();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Request code 2 is what onActivityResult checks to route the picked image back to
                // this callback.
                fileChooserCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_PICK);
                //这里使用图库，取代选择文件选项
                intent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(intent, "File Chooser");
                startActivityForResult(wrapperIntent, 2);
                // Returning true tells the WebView that the callback will be invoked later, in
                // onActivityResult.
                return true;
            }
        });
        // Callers pass the address under the "url" key; for example VipCenterActivity passes
        // AppConstants.articleUrl here.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    /**
     * 返回键控制页面后返导航
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when there is history to go back to; otherwise the default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refreshData() {
        // The null check matters because releaseResources sets webView to null after destroying
        // it.
        if (webView != null)
            webView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void saveData() {
        if (webView != null)
            webView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void releaseResources() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        progressHud = null;
        MobclickAgent.onKillProcess(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent sees every touch before the WebView does, so swipes are tracked over
        // page content; the event is always passed on to super, so the page still receives it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = ev.getX();
                currentY = ev.getY();
                deltaX = currentX - downX;
                deltaY = Math.abs(currentY - downY);
                // Drag only while moving right with more horizontal than vertical travel; for
                // example down at (100,500) and move to (300,560) gives deltaX 200, deltaY 60, so
                // the window shifts 200px.
                if ((currentX - downX) > 0 && deltaY < deltaX) {
                    rootView.setX(deltaX);
                }
                break;
            case MotionEvent.ACTION_UP:
                currentX = ev.getX();
                deltaX = currentX - downX;
                currentY = ev.getY();
                deltaY = Math.abs(currentY - downY);
                // The threshold uses integer division: on a 1080px screen it is 360, so a release
                // at deltaX 400 slides out, deltaX 200 springs back, and a leftward or mostly
                // vertical release snaps the window to 0.
                if ((currentX - downX) > 0 && deltaY < deltaX && deltaX > screenWidth / 3) {
                    slideOutAndFinish(deltaX);
                } else if ((currentX - downX) > 0 && deltaY < deltaX) {
                    animateBack(deltaX);
                } else {
                    rootView.setX(0);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 未达到滑动消除条件，弹回
     */
    private void animateBack(float startX) {
        // Animates the view's X property from the release offset back to 0 over 300 ms.
        ObjectAnimator.ofFloat(rootView, "X", startX, 0).setDuration(300).start();
    }

    private void slideOutAndFinish(float startX) {
        // Runs from the current offset to the full screen width so the window leaves on the right;
        // finish() is called only when the animation ends.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, screenWidth);
        valueAnimator.setDuration(300);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rootView.setX((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 打开选择要上传的文件界面回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user backing out of the gallery, sends null to the
        // callback so the page's file request is released rather than left waiting.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 2) {
                // The chosen image's Uri is delivered as a one-element array, the form the WebView
                // callback expects.
                Uri uri = data.getData();
                fileChooserCallback.onReceiveValue(new Uri[]{uri});
            }

        } else {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                return;
            }

        }
    }
}
