/*
 * Holds map marker bitmaps as static fields shared across the app: loadIcons fills five of them
 * from mipmap resources, recycleIcons frees four, and markerIcon builds a level-numbered marker on
 * each call.
 */
package com.hl.mromrs.util;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.hl.mromrs.networkoptimize.R;

public class MapIcons{
    public static BitmapDescriptor defaultIcon;
    public static BitmapDescriptor startIcon;
    public static BitmapDescriptor endIcon;
    public static BitmapDescriptor geoIcon;
    public static BitmapDescriptor popupIcon;
    public static BitmapDescriptor geocodingIcon;

    public static void loadIcons() {
        popupIcon = BitmapDescriptorFactory.fromResource(R.mipmap.popup);
        startIcon= BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
        endIcon= BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
        geoIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_geo);
        geocodingIcon=BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
    }

    public static void recycleIcons() {
        // Recycling happens only when all four fields are set, including defaultIcon, which
        // loadIcons does not assign.
        if (defaultIcon!=null && startIcon!=null && endIcon!=null && geoIcon!=null) {
            defaultIcon.recycle();
            startIcon.recycle();
            endIcon.recycle();
            geoIcon.recycle();
        }
    }

    public static BitmapDescriptor markerIcon(Context context, int level) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        int id;
        // Levels up to 10 pick a numbered resource, so level 3 resolves "icon_mark3"; any higher
        // level uses "icon_markx". A new descriptor is created on every call.
        if (level <= 10){
            id = res.getIdentifier("icon_mark"+level, "mipmap", packageName);
        }
        else
            id = res.getIdentifier("icon_markx", "mipmap", packageName);

        return BitmapDescriptorFactory.fromResource(id);
    }
}
