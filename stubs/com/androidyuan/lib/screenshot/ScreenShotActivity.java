// Stand-in for the screenshot library's ScreenShotActivity (com.androidyuan.lib.screenshot): started for
// a result, it draws the screen below it (the top window of this app, found through the platform's window
// list; failing that, its own window) into a PNG file and returns RESULT_OK with the extra "fileimage" =
// the PNG's path, or RESULT_CANCELED when nothing could be saved.
package com.androidyuan.lib.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ScreenShotActivity extends Activity {

    public static final String EXTRA_FILE = "fileimage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Our own window is not added yet, so the top window listed now is the calling screen.
        View screen = topWindowView();
        if (screen == null) {
            screen = getWindow().getDecorView();
        }
        try {
            File file = save(capture(screen));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE, file.getAbsolutePath()));
        } catch (IOException e) {
            Log.e("ScreenShotActivity", "screenshot not saved", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The last attached root view of this process' windows, or null when it cannot be read. */
    @SuppressWarnings("unchecked")
    private static View topWindowView() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = global.getMethod("getInstance");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> list = (List<View>) views.get(getInstance.invoke(null));
            for (int i = list.size() - 1; i >= 0; i--) {
                View v = list.get(i);
                if (v.getWindowToken() != null && v.getVisibility() == View.VISIBLE) {
                    return v;
                }
            }
        } catch (Exception e) {
            Log.w("ScreenShotActivity", "window list not readable: " + e);
        }
        return null;
    }

    private Bitmap capture(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            w = Math.max(1, dm.widthPixels);
            h = Math.max(1, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private File save(Bitmap bitmap) throws IOException {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try (OutputStream os = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            bitmap.recycle();
        }
        return file;
    }
}
