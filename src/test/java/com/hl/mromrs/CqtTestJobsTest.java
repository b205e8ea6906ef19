/*
 * Drives the CQT test screen, its settings screen and its detail screen under Robolectric, using
 * the app's database, preferences and static state as the shared fixture. Each test resets the
 * app's cached singletons before and after it runs, so every test's application gets fresh
 * instances. tearDown also empties the static signal fields, the call counter and the telephony
 * callback that tests set. Web results are fed by calling the WebView's own client callbacks, FTP
 * runs against an embedded Apache FtpServer on a free loopback port, and calls are simulated
 * through shadow TelephonyManager call states. Outcomes are read from screen labels and saved log
 * rows, and in the first test also from the recorded CSV.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hl.mromrs.db.CQTTestTable;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogConnectTable;
import com.hl.mromrs.db.LogCqtTable;
import com.hl.mromrs.db.LogFtpTable;
import com.hl.mromrs.db.LogSpeechTable;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.db.ServiceTable;
import com.hl.mromrs.map.PhoneMonitor;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.LocationRecord;
import com.hl.mromrs.model.ServiceConfig;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.CQTDetailActivity;
import com.hl.mromrs.ui.CQTSettingActivity;
import com.hl.mromrs.ui.CQTTestActivity;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CsvRecorder;
import com.hl.mromrs.util.FtpServerDb;
import com.hl.mromrs.util.PreferencesHolder;
import com.hl.mromrs.util.ServiceTableRepository;
import com.hl.mromrs.util.TelephonyUtil;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The CQT jobs: the test screen (web, ping, FTP, speech), its settings tabs and its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CqtTestJobsTest {

    /**
     * Holds the embedded FTP server's home folder; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This test's Robolectric application, used to grant permissions and to look up system
     * services.
     */
    private Application app;
    /**
     * Set only by startFtpServer, so it stays null in tests that use no server, and tearDown
     * checks for that.
     */
    private FtpServer ftpServer;
    /**
     * The port the listener actually bound, read back after start because the listener asks for
     * port 0.
     */
    private int ftpPort;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // VIP only: TracingActivity opens the CQT test for a VIP user
        AppConstants.isLogging = true;
        // Grants these permissions on the shadow application before any screen is built, since the
        // screens check them when they start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clears instances left by an earlier test, so the first lookups below build them against
        // this test's application.
        resetSingletons();
        // Static state that the app reads; tearDown sets it back to empty.
        AppState.networkLabel = "移动4G";
    }

    /** Per-process singletons of the app: a new one for each test's application. */
    private static void resetSingletons() throws Exception {
        // Nulls the cached static fields by reflection; each name must match a declared field of
        // that class, or getDeclaredField throws NoSuchFieldException and setUp fails.
        setStatic(ServiceTableRepository.class, "instance", null);
        setStatic(PhoneMonitor.class, "instance", null);
        setStatic(PreferencesHolder.class, "prefs", null);
    }

    @After
    public void tearDown() throws Exception {
        // Runs again after the test so that no instance bound to this test's application carries
        // into the next one.
        resetSingletons();
        AppConstants.isLogging = false;
        AppState.networkLabel = "";
        AppState.rsrp = "";
        AppState.sinr = "";
        // Puts the static call counter back to zero for the next test.
        PhoneMonitor.callCount = 0;
        // Drops the refresh callback that the speech test installs.
        TelephonyUtil.setRefreshCallback(null);
        // Null when this test never started a server.
        if (ftpServer != null) {
            ftpServer.stop();
        }
        // the FTP server list lives at a path relative to the working directory (the device's "/")
        new File("data/data/com.hl.mromrs.networkoptimize/databases/ftpServers.db").delete();
    }

    /** First use seeds the tables; web + ping run in order, save the log, and open the detail screen. */
    @Test
    public void webAndConnectRunSaveTheLogAndOpenTheDetail() throws Exception {
        // setup() runs create, start and resume; on first use the screen seeds the test row and
        // the service rows, which the next two assertions check (3 ping cycles, 6 services).
        ActivityController<CQTTestActivity> screen = Robolectric.buildActivity(CQTTestActivity.class).setup();
        CQTTestActivity cqt = screen.get();
        CQTTestTable table = (CQTTestTable) DbManager.getInstance().findFirst(CQTTestTable.class);
        assertEquals(3, table.getConnectCycleNum());
        assertEquals(6, DbManager.getInstance().findAll(ServiceTable.class).size());
        // With only the url set, updateAll writes it to every service row, so the web and ping
        // jobs reach only 127.0.0.1.
        pointServicesAtLocalhost();
        // back from the settings screen: still one refresh loop, one CSV row a second
        screen.pause().resume();

        // Signal values read by the screen's once-a-second refresh; the SINR label shows the
        // stored value divided by ten, so 125 is shown as 12.5.
        AppState.rsrp = "-95";
        AppState.sinr = "125";
        // Used as a pause: the condition never holds, so the wait runs its full 1100 ms and at
        // least one refresh takes place.
        TestEnv.waitFor(() -> false, 1100);
        assertEquals("RSRP:-95", text(cqt, R.id.tv4));
        assertEquals("SINR:12.5", text(cqt, R.id.tv6));

        // Ticks web and ping (connect) and starts the run; started marks the moment the run
        // begins, for the CSV row bound below.
        cqt.findViewById(R.id.web_checkbox).performClick();
        cqt.findViewById(R.id.connect_checkbox).performClick();
        cqt.findViewById(R.id.start_cqt).performClick();
        long started = SystemClock.uptimeMillis();

        // three web services, one page each: the WebView's own callbacks, the second page fails;
        // an image of the first fails, which leaves the page to finish
        WebResourceError notResolved = new WebResourceError() {
            // Gives the error code and description reported for a host name that could not be
            // resolved.
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // Reads webTester and its webView again on each pass, so the callbacks go to whichever
        // WebView is loading that page.
        for (int page = 0; page < 3; page++) {
            Object tester = get(cqt, "webTester");
            WebView view = (WebView) get(tester, "webView");
            // Gives the tester 100 ms to begin loading the page before its callbacks are fired.
            TestEnv.waitFor(() -> false, 100);
            shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
            // Page 0 has an error on a subresource (not the main frame) and then finishes, so it
            // still counts as passed.
            if (page == 0) {
                shadowOf(view).getWebViewClient().onReceivedError(view, request(false), notResolved);
            }
            // Page 1 has a main-frame error and no onPageFinished, so it fails; pages 0 and 2
            // finish, giving 2 of 3 = 66.7%.
            if (page == 1) {
                shadowOf(view).getWebViewClient().onReceivedError(view, request(true), notResolved);
            } else {
                shadowOf(view).getWebViewClient().onPageFinished(view, "http://127.0.0.1");
            }
        }
        // Waits up to 30 s for the start button to switch to its finished text.
        assertTrue(TestEnv.waitFor(() -> text(cqt, R.id.start_cqt).equals("查看详细信息"), 30000));
        assertEquals("成功率:66.7%", text(cqt, R.id.web_tv2));
        assertEquals("成功率:100.0%", text(cqt, R.id.connect_tv2));
        LogTable log = (LogTable) DbManager.getInstance().findLast(LogTable.class);
        // The run records one CSV row a second, so the row count can be at most the whole seconds
        // elapsed plus one. For example, after 7.4 s there can be at most 8 rows. A second refresh
        // loop left over from pause/resume would push the count past this limit.
        int rows = new CsvRecorder().readRecords(log.getFilePath()).size();
        assertTrue(rows + " rows", rows > 0 && rows <= (SystemClock.uptimeMillis() - started) / 1000 + 1);

        assertEquals("cqt", log.getType());
        // The log row points to the saved CQT record through its cqt id; web rows come one per
        // service (3), and the first ping row reports 3 received, matching the seeded cycle count
        // of 3.
        LogCqtTable saved = DbManager.getInstance().findCqtTableById(log.getCqtId(), LogCqtTable.class);
        assertEquals(3, saved.getWebTables().size());
        assertEquals(2, saved.getConnectTables().size());
        assertEquals("3", saved.getConnectTables().get(0).getReceived());

        // Once the run has finished, the same button starts the detail screen; its intent is taken
        // and built by hand.
        cqt.findViewById(R.id.start_cqt).performClick();
        Intent detail = shadowOf(cqt).getNextStartedActivity();
        assertEquals(CQTDetailActivity.class.getName(), detail.getComponent().getClassName());
        CQTDetailActivity details = Robolectric.buildActivity(CQTDetailActivity.class, detail).setup().get();
        // Gives the detail screen time to load its record before the list is read.
        TestEnv.waitFor(() -> false, 300);
        ExpandableListView list = details.findViewById(R.id.expand_listview);
        // Two groups because two jobs ran; the web group's label reads 66%, while the test screen
        // showed 66.7%.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        ServiceConfig web = (ServiceConfig) list.getExpandableListAdapter().getGroup(0);
        assertEquals("网页测试", web.getTitle());
        assertEquals("成功率:66%", web.getLabels().get(1));
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        // The header shows the average RSRP, which begins with the -95 that was in force during
        // the run.
        assertTrue(((TextView) details.findViewById(R.id.tv4)).getText().toString().startsWith("avrg_RSRP:-95"));
    }

    /** The settings tabs edit and save the test row; "add server" adds only a server that logs in. */
    @Test
    public void settingsSaveTheTabsAndAddAVerifiedFtpServer() throws Exception {
        // Started first so that the add-server dialog has a real server to log in to.
        startFtpServer();
        CQTTestActivity cqt = Robolectric.buildActivity(CQTTestActivity.class).setup().get();
        // The settings icon starts CQTSettingActivity; Robolectric only records the intent, so the
        // screen is built from it.
        cqt.findViewById(R.id.iv_setting).performClick();
        Intent open = shadowOf(cqt).getNextStartedActivity();
        ActivityController<CQTSettingActivity> screen =
                Robolectric.buildActivity(CQTSettingActivity.class, open).setup();
        CQTSettingActivity settings = screen.get();
        // The first fragment is the web tab.
        View webTab = settings.getSupportFragmentManager().getFragments().get(0).getView();
        // Ticking "all" marks every service as a web default straight away, as the loop below
        // checks row by row.
        webTab.findViewById(R.id.all_checkbox).performClick();
        ((EditText) webTab.findViewById(R.id.test_index)).setText("99999999999");
        for (ServiceTable service : DbManager.getInstance().findAll(ServiceTable.class)) {
            assertTrue(service.getName(), service.isWebDefault());
        }
        // Switching to the FTP tab saves the web tab and shows the FTP tab's preselected server.
        settings.findViewById(R.id.rb_ftp).performClick();
        TestEnv.waitFor(() -> false, 200);
        assertEquals("山西服务器", text(settings, R.id.service_choose));
        assertEquals(1, ((CQTTestTable) DbManager.getInstance().findFirst(CQTTestTable.class)).getWebCycleNum());

        // Opens the add-server dialog and fills its seven fields in the same order as the two
        // arrays, starting with a wrong password.
        settings.findViewById(R.id.add_service).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        String[] typed = {"本机服务器", "127.0.0.1", String.valueOf(ftpPort), "tester", "wrong", "37.8", "112.5"};
        int[] fields = {R.id.address, R.id.ip, R.id.port, R.id.username, R.id.password, R.id.lat, R.id.lon};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) add.findViewById(fields[i])).setText(typed[i]);
        }
        add.findViewById(R.id.add_btn).performClick();
        // Login with the wrong password fails, the failure toast appears, and the server list
        // keeps only its one existing entry.
        assertTrue(TestEnv.waitFor(() -> "服务器验证失败，请检查原因后再添加".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, FtpServerDb.loadServers().size());
        ((EditText) add.findViewById(R.id.password)).setText("secret");
        // With the right password the login succeeds and the server is appended at index 1,
        // keeping its name, host, port and latitude.
        add.findViewById(R.id.add_btn).performClick();
        assertTrue(TestEnv.waitFor(() -> "服务器验证成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        LocationRecord added = FtpServerDb.loadServers().get(1);
        assertEquals("本机服务器", added.getServerName());
        assertEquals("127.0.0.1", added.getHost());
        assertEquals(ftpPort, added.getPort());
        assertEquals(37.8, added.getLatitude(), 1e-9);

        // The speech tab gets a blank cycle count and an 11-digit call time.
        settings.findViewById(R.id.rb_speech).performClick();
        TestEnv.waitFor(() -> false, 200);
        ((EditText) settings.findViewById(R.id.phone_number)).setText("10010");
        ((EditText) settings.findViewById(R.id.cycle_index)).setText("");
        ((EditText) settings.findViewById(R.id.call_time)).setText("99999999999");
        // pause saves the speech tab; the blank cycle count is stored as 10 and the oversized call
        // time as 40.
        screen.pause();
        CQTTestTable row = (CQTTestTable) DbManager.getInstance().findFirst(CQTTestTable.class);
        assertEquals("10010", row.getPhoneNum());
        assertEquals(10, row.getSpeechCycleNum());
        assertEquals(40, row.getSpeechTime());
        // The FTP server chosen on the earlier tab survives the later saves.
        assertEquals("山西服务器", row.getFtpServiceName());
    }

    /** FTP download + upload against a server on 127.0.0.1; each cycle gives its own row. */
    @Test
    public void ftpTestDownloadsAndUploadsOneRowPerCycle() throws Exception {
        startFtpServer();
        // Adds the local server to the FTP server list under the name that the row selects next.
        FtpServerDb.insertServers(Arrays.asList("自定义", "本机服务器", "127.0.0.1", String.valueOf(ftpPort),
                "tester", "secret", "37.8", "112.5"));
        ActivityController<CQTTestActivity> screen = Robolectric.buildActivity(CQTTestActivity.class).setup();
        CQTTestActivity cqt = screen.get();
        CQTTestTable row = (CQTTestTable) DbManager.getInstance().findFirst(CQTTestTable.class);
        // Selects the local server and two cycles; setToDefault marks isDownload so that
        // update(1L) also writes its false value, which would otherwise be skipped as a default.
        row.setFtpServiceName("本机服务器");
        row.setFtpCycleNum(2);
        row.setDownload(false);
        row.setToDefault("isDownload");
        row.update(1L);
        // pause/resume makes the screen read the row again, and the second FTP line (ftp1) then
        // becomes visible.
        screen.pause().resume();
        assertEquals(View.VISIBLE, cqt.findViewById(R.id.ftp1_layout).getVisibility());

        cqt.findViewById(R.id.ftp_checkbox).performClick();
        cqt.findViewById(R.id.start_cqt).performClick();
        assertTrue(TestEnv.waitFor(() -> text(cqt, R.id.start_cqt).equals("查看详细信息"), 30000));
        // Both FTP lines report 100%, and the server line shows the host that was dialled.
        assertEquals("成功率:100.0%", text(cqt, R.id.ftp_tv2));
        assertEquals("成功率:100.0%", text(cqt, R.id.ftp1_tv2));
        assertEquals("服务器:127.0.0.1", text(cqt, R.id.ftp_tv6));

        LogTable log = (LogTable) DbManager.getInstance().findLast(LogTable.class);
        List<LogFtpTable> cycles = DbManager.getInstance().findCqtTableById(log.getCqtId(), LogCqtTable.class)
                .getFtpTables();
        assertEquals(2, cycles.size());
        for (LogFtpTable cycle : cycles) {
            assertEquals("本机服务器", cycle.getServiceName());
            // Each cycle's totals equal the 200 KB file in MB: 204800 / 1048576 = 0.1953125, for
            // both total and total1.
            assertEquals(200 * 1024 / 1048576.0, cycle.getTotal(), 1e-6);
            assertEquals(cycle.getTotal(), cycle.getTotal1(), 1e-6);
        }
    }

    /** Speech: each call (dialled, answered, hung up) is saved as its own row. */
    @Test
    public void speechTestSavesOneRowPerCall() throws Exception {
        ActivityController<CQTTestActivity> screen = Robolectric.buildActivity(CQTTestActivity.class).setup();
        CQTTestActivity cqt = screen.get();
        CQTTestTable row = (CQTTestTable) DbManager.getInstance().findFirst(CQTTestTable.class);
        // Two calls, 1 s each, with no gap; setToDefault lets update store the 0 for speechSpace.
        row.setSpeechCycleNum(2);
        row.setSpeechSpace(0);
        row.setToDefault("speechSpace");
        row.setSpeechTime(1);
        row.update(1L);
        screen.pause().resume();
        // the main screen below registered the shared PhoneMonitor for call states and a reset callback
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // Registers the shared monitor for call states, so that the shadow's setCallState changes
        // reach it.
        phone.listen(PhoneMonitor.getInstance(phone, Integer.MAX_VALUE), PhoneStateListener.LISTEN_CALL_STATE);
        // A callback that does nothing; tearDown clears it again.
        TelephonyUtil.setRefreshCallback(() -> { });

        cqt.findViewById(R.id.speech_checkbox).performClick();
        cqt.findViewById(R.id.start_cqt).performClick();
        // For each call, waits for the dial intent and then goes off-hook and back to idle, which
        // answers and hangs up.
        for (int call = 0; call < 2; call++) {
            Intent[] dialled = new Intent[1];
            assertTrue(TestEnv.waitFor(() -> (dialled[0] = shadowOf(cqt).getNextStartedActivity()) != null, 15000));
            // The number comes from the seeded row, 10086, because this test never changes it.
            assertEquals("tel:10086", dialled[0].getDataString());
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        }
        assertTrue(TestEnv.waitFor(() -> text(cqt, R.id.start_cqt).equals("查看详细信息"), 20000));
        // Both calls passed, so the rate is 100%, and each call is saved as its own row.
        assertEquals("成功率:100%", text(cqt, R.id.speech_tv2));
        LogTable log = (LogTable) DbManager.getInstance().findLast(LogTable.class);
        List<LogSpeechTable> calls = DbManager.getInstance().findCqtTableById(log.getCqtId(), LogCqtTable.class)
                .getSpeechTables();
        assertEquals(2, calls.size());
        assertTrue(calls.get(0).isSuccess() && calls.get(1).isSuccess());
        assertEquals("10086", calls.get(1).getPhoneNum());
    }

    /** Apache FtpServer on 127.0.0.1 (free port): user tester/secret, /DTTest/hltest_5M.rar of 200 KB. */
    private void startFtpServer() throws Exception {
        // The user's home holds DTTest/hltest_5M.rar, a 200 KB file of zeros that the FTP job
        // downloads.
        File home = tmp.newFolder("ftp");
        File dir = new File(home, "DTTest");
        dir.mkdirs();
        Files.write(new File(dir, "hltest_5M.rar").toPath(), new byte[200 * 1024]);
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port; its real value is read after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission lets the upload half of the job store its file in the home folder.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        ftpServer = factory.createServer();
        ftpServer.start();
        // The actual bound port, taken from the started server's default listener.
        ftpPort = ((DefaultFtpServer) ftpServer).getListener("default").getPort();
    }

    private void pointServicesAtLocalhost() {
        // A row with only the url set; the update below copies that field to all rows.
        ServiceTable local = new ServiceTable();
        local.setUrl("http://127.0.0.1");
        local.updateAll();
    }

    /** A WebView request for the page itself (main frame) or for one of its images or scripts. */
    private static WebResourceRequest request(boolean mainFrame) {
        // A dynamic proxy that returns the given flag for isForMainFrame and null for every other
        // method. Any other method returning a primitive would throw NullPointerException if
        // called.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    private static String text(android.app.Activity a, int id) {
        // Throws NullPointerException if the id is not in the layout, and ClassCastException if
        // the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object get(Object target, String name) throws Exception {
        // getDeclaredField sees only the target's own class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // The target is null because the field is static.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The detail's ping delay is the mean of the pings that got through. */
    @Test
    public void detailAveragesTheDelayOfSuccessfulPingsOnly() {
        // A CSV log whose path the detail screen receives together with the CQT id.
        CsvRecorder csv = new CsvRecorder(app, "detail", CsvRecorder.TestType.cqtTest);
        csv.appendLog();
        LogCqtTable cqt = new LogCqtTable();
        // Pings of 10 and 20 ms pass and the 90 ms one fails, so the mean is (10 + 20) / 2 = 15.0
        // rather than (10 + 20 + 90) / 3 = 40.
        for (double delay : new double[]{10, 20, 90}) {
            LogConnectTable ping = new LogConnectTable();
            // the last ping failed with part of its packets answered
            ping.setSuccess(delay < 90);
            ping.setTimeDelay(delay);
            cqt.getConnectTables().add(ping);
        }
        // Saves the record and its ping rows, which gives it the id the intent carries.
        cqt.saveThrows();
        Intent intent = new Intent(app, CQTDetailActivity.class).putExtra("cqtId", cqt.getId())
                .putExtra("logCsvFile", csv.getFilePath());
        CQTDetailActivity details = Robolectric.buildActivity(CQTDetailActivity.class, intent).setup().get();
        ExpandableListView list = details.findViewById(R.id.expand_listview);
        // Ping is the only job with rows, so it is group 0; label 2 holds the mean delay.
        ServiceConfig connect = (ServiceConfig) list.getExpandableListAdapter().getGroup(0);
        assertEquals("平均时延:15.0ms", connect.getLabels().get(2));
    }
}
