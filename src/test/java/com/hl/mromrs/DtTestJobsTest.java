/*
 * Exercises the DT test that TracingActivity starts for a VIP user: its config dialog, the
 * voice-call loop and the FTP job, all under Robolectric. Each test grants the login permissions,
 * builds the main screen, opens the dialog through the dt_test button, types settings and starts
 * the run. It then drives the run with shadow call states, a fake call-log provider, or an
 * embedded Apache FtpServer on a loopback port. Results are read from toasts, started intents, and
 * the CSV whose path the app keeps in the userInfo preferences. tearDown clears the static VIP
 * flag and call counter and, after an FTP test, restores the shipped server list.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hl.mromrs.map.PhoneMonitor;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.TracingActivity;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.FtpServerDb;
import com.hl.mromrs.util.PreferencesHolder;
import com.hl.mromrs.util.StorageUtil;
import com.hl.mromrs.view.TestConfigDialog;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** The DT test on the main screen (VIP): its config dialog, the voice-call loop and the FTP test. */
@RunWith(RobolectricTestRunner.class)
public class DtTestJobsTest {

    /**
     * Home folder for the FTP test's server; it is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the FTP test sets this, so the server-list restore in tearDown runs only after that
     * test.
     */
    private FtpServer ftpServer;

    @After
    public void tearDown() {
        // The VIP flag is static, so leaving it set would let the next test see VIP access.
        AppConstants.isLogging = false;
        PhoneMonitor.callCount = 0;
        if (ftpServer != null) {
            ftpServer.stop();
            // back to the server list the app ships
            FtpServerDb.copyDatabaseFromAssets(RuntimeEnvironment.getApplication().getAssets());
        }
    }

    /**
     * Grants the required permissions, then builds the main screen through create, start and
     * resume with an explicit intent.
     */
    private static TracingActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // what login asks for, and nothing else
        shadowOf(app).grantPermissions(AppConstants.requiredPermissions);
        return Robolectric.buildActivity(TracingActivity.class, new Intent(app, TracingActivity.class))
                .setup().get();
    }

    private static TestConfigDialog openDtDialog(TracingActivity activity) {
        // Clicks the DT button and returns the dialog it showed; the assertion fails if that is
        // not a showing TestConfigDialog, as happens without VIP.
        activity.findViewById(R.id.dt_test).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TestConfigDialog && dialog.isShowing());
        return (TestConfigDialog) dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    /** The values of one column of the recording's CSV, row by row. */
    private static List<String> column(String name) throws Exception {
        // The recording's CSV path is stored under excelPath; with no recording the path is empty
        // and the read below fails.
        String path = PreferencesHolder.getPreferences(RuntimeEnvironment.getApplication(), "userInfo")
                .getString("excelPath", "");
        List<String> lines = Files.readAllLines(new File(path).toPath());
        // Finds the column by its header name; a missing name gives -1, and the row lookups below
        // then throw.
        int index = Arrays.asList(lines.get(0).split(",")).indexOf(name);
        List<String> values = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            // Limit -1 keeps trailing empty fields; for example "a,," splits into ["a", "", ""]
            // instead of ["a"], so blank last columns still have values.
            values.add(line.split(",", -1)[index]);
        }
        return values;
    }

    /** The phone's call log: its newest call went out and lasted a second. */
    public static class CallLogProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row of id 1, outgoing type and the current time, matched to the
            // projection's columns in order; a projection without exactly three columns makes
            // addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1L, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as ready; the remaining operations do nothing and report no
            // rows changed.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void voiceTestDialsTheGivenTimesAndLogsEachCallState() throws Exception {
        // Registered under the real call-log authority, so queries against the call log reach the
        // fake provider.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        AppConstants.isLogging = true;
        TracingActivity activity = start();
        TestConfigDialog dialog = openDtDialog(activity);
        // The dialog's defaults before editing: 10086 and three cycles.
        assertEquals("10086", text(dialog, R.id.phone_number));
        assertEquals("3", text(dialog, R.id.cycle_index));
        dialog.findViewById(R.id.speech_test).performClick();
        type(dialog, R.id.phone_number, "10010");
        type(dialog, R.id.cycle_index, "2");
        // A zero gap between calls and one-second calls keep the run short.
        type(dialog, R.id.call_interval, "0");
        type(dialog, R.id.call_time, "1");
        dialog.findViewById(R.id.start_dt).performClick();
        // Starting the test closes the dialog.
        assertFalse(dialog.isShowing());

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        int dials = 0;
        // Each call waits for an ACTION_CALL intent to the typed number, then goes off-hook and
        // back to idle.
        for (int call = 0; call < 2; call++) {
            Intent[] dialed = new Intent[1];
            assertTrue(TestEnv.waitFor(() -> (dialed[0] = shadowOf(activity).getNextStartedActivity()) != null,
                    15000));
            assertEquals(Intent.ACTION_CALL, dialed[0].getAction());
            assertEquals("tel:10010", dialed[0].getDataString());
            dials++;
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        }
        // After the finish toast, no third dial intent is queued, so exactly the two requested
        // calls were made.
        assertTrue(TestEnv.waitFor(() -> "DT语音测试完成".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, dials);

        // Each answered and ended call writes one OFFHOOK row and one IDLE row to the CSV.
        List<String> states = column("CONNECT_STATE");
        assertEquals(2, Collections.frequency(states, "OFFHOOK"));
        assertEquals(2, Collections.frequency(states, "IDLE"));
        // with no location fix the sample rows still go on each interval
        assertTrue(Collections.frequency(states, "") >= 2);
    }

    @Test
    public void ftpTestDownloadsAndUploadsFromTheChosenServer() throws Exception {
        File home = tmp.newFolder("ftp");
        byte[] content = new byte[300 * 1024];
        // Fixed-seed random content makes the downloaded copy comparable byte for byte.
        new Random(8).nextBytes(content);
        Files.write(new File(home, "hltest_5M.rar").toPath(), content);
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port; the bound port is read after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("dt");
        user.setPassword("pw");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        // Saves the user in the factory's default user manager, which the created server then
        // uses.
        factory.getUserManager().save(user);
        ftpServer = factory.createServer();
        ftpServer.start();
        int port = factory.getListener("default").getPort();
        // Appends the local server to the list the dialog offers, so it becomes the last entry.
        FtpServerDb.insertServers(Arrays.asList("FTP", "本机测试服务器", "127.0.0.1", String.valueOf(port),
                "dt", "pw", "0", "0"));

        AppConstants.isLogging = true;
        TracingActivity activity = start();
        TestConfigDialog dialog = openDtDialog(activity);
        dialog.findViewById(R.id.ftp_test).performClick();
        // Opens the server popup and clicks its last entry, the server just added.
        dialog.findViewById(R.id.service_choose).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView servers = popup.getContentView().findViewById(R.id.service_listview);
        int last = servers.getAdapter().getCount() - 1;
        assertEquals("本机测试服务器", servers.getAdapter().getItem(last));
        servers.performItemClick(null, last, last);
        dialog.findViewById(R.id.down_upload).performClick();
        dialog.findViewById(R.id.start_dt).performClick();
        // Starting the run shows the FTP toast immediately.
        assertEquals("FTP测试", ShadowToast.getTextOfLatestToast());

        assertTrue(TestEnv.waitFor(() -> "FTP测试完成".equals(ShadowToast.getTextOfLatestToast()), 20000));
        List<String> events = column("EVENT");
        // Each FTP step leaves its event in the EVENT column; the spellings must match the app's
        // exactly, including the triple S.
        for (String event : new String[]{"FTP_CONNECT_SUCCESSS", "FTP_DOWN_LOADING", "FTP_DOWN_SUCCESS",
                "FTP_UPLOAD_LOADING", "FTP_UPLOAD_SUCCESS", "FTP_DISCONNECT_SUCCESS"}) {
            assertTrue(event, events.contains(event));
        }
        // The download must succeed before the upload does.
        assertTrue(events.indexOf("FTP_DOWN_SUCCESS") < events.indexOf("FTP_UPLOAD_SUCCESS"));
        File local = new File(StorageUtil.init(activity).getDtTestDir(), "hltest_5M.rar");
        // The downloaded file in the DT test folder must equal the server's bytes.
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void dtTestNeedsVipAndItsDialogKeepsOneTestChecked() {
        // Without VIP the button only shows a toast, and no config dialog opens.
        TracingActivity activity = start();
        activity.findViewById(R.id.dt_test).performClick();
        assertEquals("请确保已经登录并加入VIP会员", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof TestConfigDialog);

        AppConstants.isLogging = true;
        TestConfigDialog dialog = openDtDialog(activity);
        // Runs pending layout on the main looper so that views have widths; on the 360dp-wide
        // screen the phone field must be wider than 80 px.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.phone_number).getWidth() > 80);
        CheckBox speech = dialog.findViewById(R.id.speech_test);
        CheckBox ftp = dialog.findViewById(R.id.ftp_test);
        // Checking FTP unchecks speech, and clicking the only checked box leaves it checked, so
        // exactly one test stays chosen.
        speech.performClick();
        ftp.performClick();
        assertTrue(ftp.isChecked() && !speech.isChecked());
        ftp.performClick();
        assertTrue(ftp.isChecked());
    }

    @Test
    public void closingTheMainScreenEndsItsVoiceTest() throws Exception {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        AppConstants.isLogging = true;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppConstants.requiredPermissions);
        ActivityController<TracingActivity> screen =
                Robolectric.buildActivity(TracingActivity.class, new Intent(app, TracingActivity.class)).setup();
        TestConfigDialog dialog = openDtDialog(screen.get());
        dialog.findViewById(R.id.speech_test).performClick();
        type(dialog, R.id.call_interval, "0");
        type(dialog, R.id.call_time, "1");
        dialog.findViewById(R.id.start_dt).performClick();
        // Waits for the first dial, then destroys the screen while calls of the default three are
        // still to come.
        assertTrue(TestEnv.waitFor(() -> shadowOf(screen.get()).getNextStartedActivity() != null, 15000));
        screen.pause().stop().destroy();
        // the next call of the three would be dialled 5 s after the first one ends
        assertFalse(TestEnv.waitFor(() -> shadowOf(screen.get()).getNextStartedActivity() != null, 8000));
    }

    @Test
    public void voiceTestCountsOnlyCallsThatWereMade() {
        // Uses the default number, two cycles, no gap and one-second calls.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        AppConstants.isLogging = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.requiredPermissions);
        ActivityController<TracingActivity> main = Robolectric.buildActivity(TracingActivity.class).setup();
        TracingActivity activity = main.get();
        TestConfigDialog dialog = openDtDialog(activity);
        dialog.findViewById(R.id.speech_test).performClick();
        type(dialog, R.id.cycle_index, "2");
        type(dialog, R.id.call_interval, "0");
        type(dialog, R.id.call_time, "1");
        dialog.findViewById(R.id.start_dt).performClick();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        assertTrue(TestEnv.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null, 15000));
        // a ring left unanswered, and the main screen coming back from the dialler, are no calls
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Only this off-hook/idle pair is an answered call; the pause/resume that follows acts as
        // the return from the dialler.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        main.pause().resume();
        // The second dial still comes; one more answered call then ends the run after exactly two
        // counted calls.
        assertTrue(TestEnv.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null, 15000));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(TestEnv.waitFor(() -> "DT语音测试完成".equals(ShadowToast.getTextOfLatestToast()), 15000));
    }
}
