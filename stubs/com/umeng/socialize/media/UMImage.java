// Stand-in for Umeng share's UMImage (com.umeng.socialize.media): an image to share, with its compression
// settings; nothing shares it here, so the file and thumbnail are not kept.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {

    /** How the image is reduced before sharing. */
    public enum CompressStyle {
        SCALE, QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public UMImage(Context context, File file) {
    }

    public void setThumb(UMImage thumb) {
    }
}
