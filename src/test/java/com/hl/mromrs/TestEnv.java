package com.hl.mromrs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.hl.mromrs.util.ServerUrls;
import com.signalsite.server.LocalServer;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support: the server stand-in on 127.0.0.1, waits that let worker threads post to the main
 * looper, and PNGs of screens under target/screens.
 */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the server stand-in on a free port and points the app's URLs at it. */
    public static LocalServer startServer(File dataDir) throws IOException {
        LocalServer server = LocalServer.start(0, dataDir);
        ServerUrls.pointApp(server.url());
        return server;
    }

    /**
     * Runs the main looper, its clock 50 ms a step, until the condition holds or the real time (ms)
     * runs out; worker threads (network, pools) go on meanwhile.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowMain().idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private static ShadowLooper shadowMain() {
        return Shadows.shadowOf(Looper.getMainLooper());
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
