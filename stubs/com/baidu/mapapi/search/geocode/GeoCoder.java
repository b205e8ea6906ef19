// Stand-in for the Baidu search SDK class GeoCoder (the real SDK is not available here).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Answers on the main looper, like the SDK's server round trip. There is no address data here:
 * a reverse geocode finds the asked location with no address text.
 */
public class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when the coder is destroyed or the option has no location. A request already
     * sent is still answered after destroy().
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final OnGetGeoCoderResultListener target = listener;
        if (destroyed || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result =
                new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, option.location);
        if (target != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onGetReverseGeoCodeResult(result);
                }
            });
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
