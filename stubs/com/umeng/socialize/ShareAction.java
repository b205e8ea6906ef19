// Stand-in for Umeng share's ShareAction (com.umeng.socialize): keeps the share targets and the listener;
// open() reports to the listener, on the main thread, that no share service is here.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Would show the share panel; reports the first offered target as failed instead. */
    public void open() {
        if (callback == null) {
            return;
        }
        final SHARE_MEDIA target = displayList.length > 0 ? displayList[0] : SHARE_MEDIA.SINA;
        final UMShareListener listener = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(target, new UnsupportedOperationException("no share service is available here"));
            }
        });
    }
}
