// Stand-in for the Baidu map SDK class BitmapDescriptor (the real SDK is not available here).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * An icon for a marker.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        bitmap.recycle();
    }
}
