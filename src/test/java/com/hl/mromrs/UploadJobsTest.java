/*
 * Tests UploadService against LocalServer. Logs are recorded through LogListJobsTest.recordLog,
 * and the service uploads the unsent ones of the user stored under "username" in "userInfo". The
 * tests poll the server's upload list and DbManager's upload flags while worker threads run, and
 * move the main looper clock five minutes ahead to trigger the next tick. After each test the
 * service is destroyed, the server is stopped and the shared statics are reset so later tests
 * start empty.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.service.UploadService;
import com.hl.mromrs.ui.TracingActivity;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CsvRecorder;
import com.hl.mromrs.util.PreferencesHolder;
import com.signalsite.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Auto-upload (UploadService) to the server stand-in, and what starts and stops it. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

    private Application app;
    private LocalServer server;
    private ServiceController<UploadService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The service uploads only this user's logs, so logs recorded under another name must stay
        // unsent.
        PreferencesHolder.getPreferences(app, "userInfo").edit().putString("username", "alice").commit();
        server = TestEnv.startServer(new File(app.getFilesDir(), "server"));
    }

    @After
    public void tearDown() {
        // Null in the test that never builds the service.
        if (service != null) {
            service.destroy();
        }
        server.stop();
        AppConstants.sessionId = null;
        AppConstants.isAgreed = false;
        AppConstants.legendRsrp = null;
        AppConstants.legendSinr = null;
        AppConstants.legendRxlev = null;
        LogListJobsTest.resetAppState();
    }

    /** Class names of the services started (or stopped) since the last look. */
    private static List<String> services(Supplier<Intent> next) {
        List<String> names = new ArrayList<>();
        // Each call removes the Intent it returns, so the loop drains the queue and a later call
        // sees only newer starts or stops.
        for (Intent i = next.get(); i != null; i = next.get()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private static boolean sent(String name) {
        return DbManager.getInstance().findLogTableByName(name, LogTable.class).isUpload();
    }

    @Test
    public void serviceUploadsTheUsersUnsentLogsEveryFiveMinutes() throws Exception {
        AppConstants.sessionId = server.openSession("alice");
        LogListJobsTest.recordLog(app, "alice", "r1", "road", CsvRecorder.TestType.roadTest, 3);
        LogTable indoor = LogListJobsTest.recordLog(app, "alice", "i1", "indoor", CsvRecorder.TestType.indoorTest, 2);
        // The floor-plan image sits next to the CSV with the same name and a .jpg extension.
        File plan = new File(indoor.getFilePath().replace(".csv", ".jpg"));
        try (FileOutputStream out = new FileOutputStream(plan)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        indoor.setImagePath(plan.getPath());
        // Renaming to the same name stores the row with its new image path.
        DbManager.getInstance().renameLogTable("i1", "i1", indoor);
        LogTable old = LogListJobsTest.recordLog(app, "alice", "old", "road", CsvRecorder.TestType.roadTest, 1);
        // Flagged as uploaded before the service starts, so it must not be sent; only two uploads
        // are expected.
        DbManager.getInstance().setLogTableUpload(true, "old", old);
        LogListJobsTest.recordLog(app, "bob", "b1", "road", CsvRecorder.TestType.roadTest, 1);

        // create, then startCommand with flags 0 and start id 1, which starts the first upload
        // run.
        service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        assertTrue(TestEnv.waitFor(() -> server.uploads().size() >= 2 && sent("r1") && sent("i1"), 10000));
        assertEquals(2, server.uploads().size());
        for (LocalServer.Upload u : server.uploads()) {
            assertEquals("alice", u.user);
            if (u.name.equals("r1")) {
                // A road log is sent with type "1" and its three recorded rows; the indoor log
                // with type "4" and its image.
                assertEquals("1", u.logType);
                assertEquals(3, u.logSize);
            } else {
                assertEquals("i1", u.name);
                assertEquals("4", u.logType);
                assertNotNull(u.image);
            }
        }
        assertFalse(sent("b1"));

        // a log saved later goes with the next tick, five minutes on
        LogListJobsTest.recordLog(app, "alice", "r2", "road", CsvRecorder.TestType.roadTest, 1);
        // Half a second passes with no upload of the new log, so the service does not watch for
        // new logs between ticks.
        TestEnv.waitFor(() -> false, 500);
        assertEquals(2, server.uploads().size());
        // Moving the main looper clock five minutes ahead fires the next tick; the upload itself
        // then runs on worker threads, hence the poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(TestEnv.waitFor(() -> sent("r2"), 10000));
        assertEquals(3, server.uploads().size());
    }

    @Test
    public void refusedLogStaysUnsentAndRepeatedStartsUploadOnce() {
        // A session the server does not know, so every upload is refused.
        AppConstants.sessionId = "expired";
        LogListJobsTest.recordLog(app, "alice", "r1", "road", CsvRecorder.TestType.roadTest, 2);
        service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        // A second start command must not add a second schedule; only one upload is counted later.
        service.startCommand(0, 2);
        TestEnv.waitFor(() -> false, 1500);
        assertEquals(0, server.uploads().size());
        assertFalse(sent("r1"));

        // With a valid session the same unsent log goes on the next tick.
        AppConstants.sessionId = server.openSession("alice");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(TestEnv.waitFor(() -> sent("r1"), 10000));
        // An extra second allows a duplicate upload to show up before the count is checked.
        TestEnv.waitFor(() -> false, 1000);
        assertEquals(1, server.uploads().size());
    }

    @Test
    public void mainScreenStartsAndStopsTheService() {
        // Granted first so TracingActivity gets past its permission checks and starts the service.
        shadowOf(app).grantPermissions(AppConstants.requiredPermissions);
        ActivityController<TracingActivity> main = Robolectric.buildActivity(TracingActivity.class).setup();
        assertTrue(services(shadowOf(app)::getNextStartedService).contains(UploadService.class.getName()));
        // Destroying the main screen must stop the service as well.
        main.destroy();
        assertTrue(services(shadowOf(app)::getNextStoppedService).contains(UploadService.class.getName()));
    }
}
