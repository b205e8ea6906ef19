/*
 * Walks the app from its launcher as a first-time user and saves a PNG of each screen it reaches;
 * it checks only that each next screen appears. The order is fixed: LocalServer is started and
 * given a release before the launcher is built so the version check reaches it; each permission
 * request is answered by granting in the shadow application and then delivering the result; each
 * following screen is created from the Intent its predecessor started, found by polling in next.
 * Native graphics mode and the fixed-size qualifiers let TestEnv.screenshot draw real pixels at a
 * known size.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.util.AppConstants;
import com.signalsite.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/**
 * The app's start command (mvn -q test -Dtest=StartApp): the server stand-in on 127.0.0.1, then the
 * real launcher under Robolectric, used as a new user would (storage allowed, version check,
 * welcome animation, login, permissions allowed), a PNG of each screen it reaches in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServer server = TestEnv.startServer(new File("target/server-data"));
        // Release code 25 is not newer than the app (a forced 25 does not stop the start in
        // StartJobsTest), so no update dialog blocks the walk.
        server.setRelease(25, "3.5.1", false, null);
        System.out.println("server stand-in: " + server.url());
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The launcher is resolved from the manifest rather than named, so the walk begins
        // wherever the app's launcher entry points.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class), main).setup().get();
        save(screen, "1-launcher");

        // the storage permission it asks for is allowed
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Granting in the shadow application before delivering the result means later permission
        // checks by the app agree with the answer.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted(asked));
        screen = next(screen, "2-login");

        ((EditText) screen.findViewById(R.id.et_username)).setText("tester");
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret");
        screen.findViewById(R.id.btn_login).performClick();
        // Login may or may not request permissions; all required ones are granted either way, and
        // a result is delivered only when a request was made.
        asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(AppConstants.requiredPermissions);
        if (asked != null) {
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted(asked));
        }
        // The session is opened on the server for this user and set directly before the main
        // screen is created.
        AppConstants.sessionId = server.openSession("tester");
        next(screen, "3-main");
        server.stop();
    }

    private static int[] granted(ShadowActivity.PermissionsRequest asked) {
        // One PERMISSION_GRANTED entry per requested permission, so the result array matches the
        // request in length.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        return results;
    }

    /** Waits for the screen the current one starts, creates it and saves its PNG. */
    private static Activity next(Activity current, String name) throws Exception {
        ShadowActivity shadow = shadowOf(current);
        // A one-element array lets the lambda hand the found Intent back out.
        Intent[] started = new Intent[1];
        // the system's permission screen is not the app's: pass it by
        assertTrue(name + " not reached", TestEnv.waitFor(() -> {
            started[0] = shadow.getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null;
        }, 15000));
        Intent intent = started[0];
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // A condition that is never true makes this a plain 300 ms run of the main looper, so
        // posted UI work finishes before the screen is drawn.
        TestEnv.waitFor(() -> false, 300);
        save(screen, name);
        return screen;
    }

    private static void save(Activity screen, String name) throws Exception {
        System.out.println("screen " + name + ": " + screen.getClass().getSimpleName() + " -> "
                + TestEnv.screenshot(screen, name));
    }
}
