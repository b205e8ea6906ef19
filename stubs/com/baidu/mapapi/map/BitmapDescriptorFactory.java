// Stand-in for the Baidu map SDK class BitmapDescriptorFactory (the real SDK is not available here).
package com.baidu.mapapi.map;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {

    /**
     * Decodes the drawable or mipmap from the application's resources; null when the id names no
     * image.
     */
    public static BitmapDescriptor fromResource(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(
                ActivityThread.currentApplication().getResources(), resId);
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
