/*
 * Robolectric tests of the account screens against a LocalServer started for each test: the login
 * form and permission flow, the LoadingService web sign-in chain reporting to TracingActivity,
 * logout and about from the settings list, the in-app web page's link handling and swipe to close,
 * and the VIP centre. setUp clears stored credentials and the session, and tearDown stops the
 * server and resets the static AppConstants login state, which would otherwise carry over between
 * tests.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.service.LoadingService;
import com.hl.mromrs.ui.AboutActivity;
import com.hl.mromrs.ui.LoginActivity;
import com.hl.mromrs.ui.SettingActivity;
import com.hl.mromrs.ui.TracingActivity;
import com.hl.mromrs.ui.UserActivity;
import com.hl.mromrs.ui.VipCenterActivity;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.PreferencesHolder;
import com.signalsite.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/** Login, logout, background web login, web pages, VIP centre, about. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Application app;
    private LocalServer server;
    /**
     * The "userInfo" preferences, the store the activities write as sharedPrefs, which the
     * assertions read directly.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own server, started on the directory target/account-server.
        server = TestEnv.startServer(new File("target/account-server"));
        prefs = PreferencesHolder.getPreferences(app, "userInfo");
        // commit rather than apply, so the cleared values are written before the activity under
        // test reads them; login -1 means logged out, as the logout test asserts.
        prefs.edit().remove(AppConstants.KEY_USERNAME).remove(AppConstants.KEY_USERPWD)
                .putInt(AppConstants.KEY_LOGIN, -1).commit();
        AppConstants.sessionId = null;
    }

    @After
    public void tearDown() {
        server.stop();
        AppConstants.sessionId = null;
        // The VIP test sets isLogging to true directly, and static fields outlive each test.
        AppConstants.isLogging = false;
        prefs.edit().putInt(AppConstants.KEY_LOGIN, -1).commit();
    }

    @Test
    public void loginSavesTheUserAndOpensTheMainScreen() {
        // setup() drives the activity through create, start and resume.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("tester");
        login.findViewById(R.id.btn_login).performClick();
        // Only the username is filled, so this click is rejected and the login flag stays at -1.
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, prefs.getInt(AppConstants.KEY_LOGIN, -1));

        login.findViewById(R.id.tv_register).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(AppConstants.registerUrl, register.getStringExtra("url"));

        ((EditText) login.findViewById(R.id.et_password)).setText("p&ss 1");
        // With both fields filled the click stores the values and, as no permission is granted
        // yet, requests them instead of opening the main screen.
        login.findViewById(R.id.btn_login).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // Granting in the shadow app first matters, because onRequestPermissionsResult checks the
        // live permission state, not the passed array.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertEquals(TracingActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("tester", prefs.getString("username", null));
        // The password is kept as typed, with its inner space and ampersand; only outer spaces
        // would be trimmed.
        assertEquals("p&ss 1", prefs.getString("userpwd", null));
        assertEquals(0, prefs.getInt("login", -1));
    }

    @Test
    public void backgroundLoginReportsToTheMainScreen() throws Exception {
        // Credentials with login 0, as LoginActivity leaves them, and every required permission
        // granted beforehand.
        prefs.edit().putString("username", "tester").putString("userpwd", "secret").putInt("login", 0).commit();
        shadowOf(app).grantPermissions(AppConstants.requiredPermissions);
        TracingActivity main = Robolectric.buildActivity(TracingActivity.class).setup().get();
        View user = main.findViewById(R.id.iv_user);
        ImageView loading = (ImageView) main.findViewById(R.id.load);
        // While sign-in is pending the user icon is disabled; it being enabled again is the sign
        // that the chain has ended.
        assertFalse(user.isEnabled());

        // a page of the sign-in chain fails: the main screen stops waiting, not logged in
        WebView web = startLoadingService();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Finishing the login page must make the service load the sync-login page next.
        client.onPageFinished(web, AppConstants.loginUrl);
        assertEquals(AppConstants.syncLoginUrl, shadowOf(web).getLastLoadedUrl());
        // A main-frame connection error on a chain page ends the attempt, and the status icon then
        // shows the unload image.
        client.onReceivedError(web, mainFrame(AppConstants.syncLoginUrl), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        assertTrue(TestEnv.waitFor(user::isEnabled, 3000));
        assertEquals(R.mipmap.unload, shadowOf(loading.getDrawable()).getCreatedFromResId());

        // the chain runs to the sid page, whose text becomes the session id
        web = startLoadingService();
        ShadowWebView shadowWeb = shadowOf(web);
        // Makes every later loadUrl call onPageStarted and onPageFinished on the client, so the
        // chain advances on its own after the first step.
        shadowWeb.performSuccessfulPageLoadClientCallbacks();
        shadowWeb.getWebViewClient().onPageFinished(web, AppConstants.loginUrl);
        // The chain's last load is a javascript: URL calling into the java_obj bridge; the wait
        // gives the callbacks time to reach it.
        TestEnv.waitFor(() -> shadowWeb.getLastLoadedUrl().contains("showDescription"), 3000);
        assertTrue(shadowWeb.getLastLoadedUrl().startsWith("javascript:window.java_obj.showDescription"));
        LoadingService.WebJsBridge bridge = (LoadingService.WebJsBridge) shadowWeb.getJavascriptInterface("java_obj");
        // showSource is called from its own thread, as a bridge call from page script would arrive
        // off the main thread; join ensures it returned before the asserts.
        Thread jsThread = new Thread(() -> {
            try {
                // Only the body text is expected as the session id below, so the markup around it
                // must be dropped.
                bridge.showSource("<head></head><body>sid-42</body>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        jsThread.start();
        jsThread.join();
        // The success toast can arrive after the bridge call returns, hence the polling.
        assertTrue(TestEnv.waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals("sid-42", AppConstants.sessionId);
        assertEquals(R.mipmap.right, shadowOf(loading.getDrawable()).getCreatedFromResId());
        // Once signed in, the user icon opens the web user centre at webBaseUrl.
        user.performClick();
        Intent centre = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(AppConstants.webBaseUrl, centre.getStringExtra("url"));
    }

    @Test
    public void logoutFromSettingsClearsTheLogin() {
        // Logged-in flag, session id and a cookie, all of which logout must clear.
        prefs.edit().putInt("login", 0).commit();
        AppConstants.sessionId = "sid-1";
        CookieManager.getInstance().setCookie(AppConstants.webBaseUrl, "session=abc");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // cancel keeps the login
        clickRow(settings, 9);
        exitDialog(settings).getView().findViewById(R.id.btn_cancel).performClick();
        // A condition that never holds makes waitFor run out its 200 ms, giving any late logout
        // time to show.
        TestEnv.waitFor(() -> false, 200);
        assertEquals(0, prefs.getInt("login", -1));

        clickRow(settings, 9);
        exitDialog(settings).getView().findViewById(R.id.btn_ok).performClick();
        assertEquals(-1, prefs.getInt("login", 0));
        assertNull(AppConstants.sessionId);
        assertNull(CookieManager.getInstance().getCookie(AppConstants.webBaseUrl));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Login must start a new task with the old one cleared, so back cannot return to screens
        // of the logged-out user.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, next.getFlags() & newTask);
    }

    @Test
    public void aboutShowsTheVersionName() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Row 8 opens the about screen; the started intent is reused to build it.
        clickRow(settings, 8);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The expected text depends on the versionName of the build under test.
        assertEquals("版本：v3.5.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void webPageOpensItsAddressHandsOnSchemesAndClosesBySwipe() {
        Intent intent = new Intent(app, UserActivity.class).putExtra("url", AppConstants.fuliUrl);
        UserActivity page = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(AppConstants.fuliUrl, shadowWeb.getLastLoadedUrl());
        WebViewClient client = shadowWeb.getWebViewClient();
        client.onPageFinished(web, AppConstants.fuliUrl);

        // A non-http scheme is consumed by the page, which starts an ACTION_VIEW intent carrying
        // the link.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business"));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("weixin://dl/business"), view.getData());
        String link = AppConstants.fuliUrl + "/item";
        // An http link, here one under the page's own address, is also consumed but loads in the
        // same WebView and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowWeb.getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());

        // back goes back in the page's history
        shadowWeb.setCanGoBack(true);
        // With history to go back to, back is consumed and goBack is called once instead of
        // closing the page.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowWeb.getGoBackInvocations());

        // a short swipe springs back, one over a third of the width closes the page
        swipe(page, 40);
        // The wait lets the spring-back animation finish before the window's x offset is checked.
        TestEnv.waitFor(() -> false, 500);
        assertFalse(page.isFinishing());
        assertEquals(0f, page.getWindow().getDecorView().getX(), 0.01f);
        // Half the screen width is over the one-third threshold, so this swipe finishes the page.
        swipe(page, page.getResources().getDisplayMetrics().widthPixels / 2);
        assertTrue(TestEnv.waitFor(page::isFinishing, 3000));
    }

    @Test
    public void vipCentreSendsTheInviteCodeAndOpensItsLinks() {
        // openSession gives a session id that the local server knows for "tester", used by the VIP
        // requests.
        AppConstants.sessionId = server.openSession("tester");
        VipCenterActivity vip = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        View inviteInput = vip.findViewById(R.id.input_invite);
        assertEquals(View.VISIBLE, inviteInput.getVisibility());

        vip.findViewById(R.id.bt_sure).performClick();
        // An empty code is rejected with a toast.
        assertEquals("邀请码不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) vip.findViewById(R.id.et_invitation_code)).setText("ABC123");
        vip.findViewById(R.id.bt_sure).performClick();
        // The server turns down "ABC123"; the reply comes from a background request, hence the
        // longer wait, and the invite input stays visible.
        assertTrue(TestEnv.waitFor(() -> "请填写正确的邀请码！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(AppConstants.isLogging);
        assertEquals(View.VISIBLE, inviteInput.getVisibility());

        vip.findViewById(R.id.tv_description).performClick();
        Intent article = shadowOf(vip).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(AppConstants.articleUrl, article.getStringExtra("url"));
        // checkActivities(true) makes starting an activity that nothing resolves fail, so the chat
        // link falls back to its toast.
        shadowOf(app).checkActivities(true);
        vip.findViewById(R.id.tv_gotoqq).performClick();
        assertEquals("未检测到QQ聊天软件", ShadowToast.getTextOfLatestToast());
        vip.findViewById(R.id.iv_back).performClick();
        assertTrue(vip.isFinishing());

        // Setting isLogging alone is enough for a newly built VIP centre to show VIP status and
        // hide the invite input.
        AppConstants.isLogging = true;
        vip = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        assertEquals("会员身份：VIP会员", ((TextView) vip.findViewById(R.id.tv_vip)).getText().toString());
        assertEquals(View.GONE, vip.findViewById(R.id.input_invite).getVisibility());
    }

    /** Starts LoadingService as the main screen does and returns the WebView it signs in with. */
    private WebView startLoadingService() throws Exception {
        Intent intent;
        // Skips other services the main screen started and takes the first LoadingService intent;
        // if there is none a plain intent is built.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !LoadingService.class.getName().equals(intent.getComponent().getClassName()));
        if (intent == null) {
            intent = new Intent(app, LoadingService.class);
        }
        // create then startCommand(0, 1) runs the service as for one start, with flags 0 and start
        // id 1.
        LoadingService service = Robolectric.buildService(LoadingService.class, intent).create()
                .startCommand(0, 1).get();
        // The WebView is a private field read by reflection, so renaming that field breaks this
        // helper.
        Field field = LoadingService.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(service);
    }

    /**
     * A minimal request marked as main frame, GET, no redirect and no gesture, to pass to
     * onReceivedError.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    private static void clickRow(SettingActivity settings, int row) {
        ListView list = (ListView) settings.findViewById(R.id.lv_item);
        // The row view is taken fresh from the adapter and passed with the row number as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The short wait lets work posted by the click, such as showing the dialog, run.
        TestEnv.waitFor(() -> false, 100);
    }

    private static DialogFragment exitDialog(SettingActivity settings) {
        return (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("exitdialog");
    }

    private static void swipe(Activity page, float dx) {
        long t = SystemClock.uptimeMillis();
        // One down, move and up sequence 50 ms apart, starting at x 10 and moving right by dx at
        // nearly constant height.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 205, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 205, 0));
    }

    @Test
    public void webPageHandsPhoneLinksToTheDialer() {
        Intent intent = new Intent(app, UserActivity.class).putExtra("url", AppConstants.fuliUrl);
        UserActivity page = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // A tel: link is consumed by the page and passed on in a started intent carrying the same
        // URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals(Uri.parse("tel:10086"), shadowOf(page).getNextStartedActivity().getData());
    }
}
