/*
 * Tests LogoActivity, the launcher, against LocalServer. Every test follows the same order: launch
 * builds the activity with a MAIN/LAUNCHER intent, allowStorage answers the storage request it
 * made during setup, and nextStarted polls for the Intent of the screen it moves to. Before and
 * after each test the server gets a non-forced release with code 25 and the stored login state is
 * set to -1, which here leads a start to the login screen while 0 leads to the main screen. The
 * cases cover a new user, forced and optional updates, denied storage, an unreachable server and
 * missing runtime permissions.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.hl.mromrs.ui.LoginActivity;
import com.hl.mromrs.ui.LogoActivity;
import com.hl.mromrs.ui.TracingActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The start from the launcher (storage permission, version check, welcome animation). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own server, so releases set in one test do not carry over.
        server = TestEnv.startServer(new File("target/start-server"));
        server.setRelease(25, "3.5.1", false, null);
        setLogin(-1);
    }

    @After
    public void tearDown() {
        server.stop();
        setLogin(-1);
    }

    @Test
    public void newUserIsLedFromTheLauncherToLoginOnce() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The manifest's launcher is LogoActivity, so building it directly in launch matches a
        // real start.
        assertEquals(LogoActivity.class.getName(),
                app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        ActivityController<LogoActivity> logo = launch();
        allowStorage(logo.get(), PackageManager.PERMISSION_GRANTED);
        // the system's permission screen paused the launcher; its return must not check again
        logo.pause().resume();
        Intent next = nextStarted(logo.get(), 8000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // This toast is left by the start on its way to login.
        assertEquals("打开GPS,提高定位精准度", ShadowToast.getTextOfLatestToast());
        assertTrue(logo.get().isFinishing());
        // getNextStartedActivity consumes what it returns, so finding nothing more within 3 s
        // means login was started exactly once.
        assertNull("started twice", nextStarted(logo.get(), 3000));
    }

    @Test
    public void onlyANewerForcedReleaseStopsTheStartWithTheUpdatePrompt() {
        // Code 26 is newer than the app and forced, so the start stops at the update dialog
        // instead of moving on.
        server.setRelease(26, "3.6.0", true, null);
        ActivityController<LogoActivity> logo = launch();
        allowStorage(logo.get(), PackageManager.PERMISSION_GRANTED);
        assertTrue(TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本：v3.6.0", shadowOf(prompt).getTitle().toString());
        assertNull(nextStarted(logo.get(), 3000));
        // The negative button of the forced prompt finishes the launcher.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestEnv.waitFor(logo.get()::isFinishing, 1000));

        // an optional newer release, or a forced one that is not newer, lets the start go on
        int[][] releases = {{26, 0}, {25, 1}};
        for (int[] release : releases) {
            // Clears the dialog left by the earlier launch so the null check below only sees this
            // launch.
            ShadowAlertDialog.reset();
            server.setRelease(release[0], "3.6.0", release[1] == 1, null);
            logo = launch(); // storage is allowed now: it checks the version at once
            assertNotNull(nextStarted(logo.get(), 8000));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void deniedStorageClosesAndAServerFailureStillStarts() {
        ActivityController<LogoActivity> logo = launch();
        // On denial the launcher shows the exit toast, finishes and starts nothing.
        allowStorage(logo.get(), PackageManager.PERMISSION_DENIED);
        assertEquals("没有获取读写权限，APP退出", ShadowToast.getTextOfLatestToast());
        assertTrue(logo.get().isFinishing());
        assertNull(nextStarted(logo.get(), 1000));

        // With the server down the version check fails, and the start still goes on to login.
        server.stop();
        logo = launch();
        allowStorage(logo.get(), PackageManager.PERMISSION_GRANTED);
        Intent next = nextStarted(logo.get(), 8000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInUserReachesTheMainScreenOnlyWithAllPermissions() {
        setLogin(0);
        ActivityController<LogoActivity> logo = launch();
        allowStorage(logo.get(), PackageManager.PERMISSION_GRANTED);
        // Without the runtime permissions a logged-in start shows this toast and a dialog, and the
        // launcher stays open.
        assertTrue(TestEnv.waitFor(() -> "允许权限后登录".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(logo.get().isFinishing());
        assertNull(nextStarted(logo.get(), 500));

        // Once every required permission is held, a new launch goes straight to TracingActivity.
        shadowOf(app).grantPermissions(AppConstants.requiredPermissions);
        logo = launch();
        Intent next = nextStarted(logo.get(), 8000);
        assertEquals(TracingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.get().isFinishing());
    }

    private ActivityController<LogoActivity> launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // setup() drives create, start and resume, during which the storage request is made.
        return Robolectric.buildActivity(LogoActivity.class, main).setup();
    }

    /** Answers the storage request the launcher made, as the system's permission screen does. */
    private void allowStorage(LogoActivity logo, int result) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked =
                shadowOf(logo).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The shadow application is updated only for a grant, so later permission checks agree
        // with the result delivered.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        }
        logo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    private static Intent nextStarted(LogoActivity logo, long millis) {
        Intent[] started = new Intent[1];
        // the system's permission screen is not the app's: pass it by
        TestEnv.waitFor(() -> (started[0] = shadowOf(logo).getNextStartedActivity()) != null
                && started[0].getComponent() != null, millis);
        // Checked again because waitFor can time out with a component-less Intent held in
        // started[0]; null means no screen was started in time.
        return started[0] != null && started[0].getComponent() != null ? started[0] : null;
    }

    private void setLogin(int state) {
        // commit writes at once, so the value is there before the next activity reads it.
        PreferencesHolder.getPreferences(app, "userInfo").edit().putInt(AppConstants.KEY_LOGIN, state).commit();
    }
}
