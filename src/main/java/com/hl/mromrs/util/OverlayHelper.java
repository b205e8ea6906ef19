/*
 * Loads map overlay options from CellDatabase on a ThreadPools worker and adds them to a BaiduMap,
 * reporting through a Handler: message 0 when the work ends, 1 when the database lists one table
 * or none, when a query returns null or when adding fails. drawRoutes walks several tables and
 * drawRoute one; both pass each list through showOverlays to addOverlays. The Overlay list from
 * the latest add is kept in a static field for getOverlays.
 */
package com.hl.mromrs.util;

import android.os.Handler;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.hl.mromrs.db.CellDatabase;

import java.util.List;

public class OverlayHelper {

    /**
     * Overwritten by every addOverlays call, so after drawRoutes it holds only the last table's
     * overlays.
     */
    private static List<Overlay> overlays;

    public static void drawRoutes(final List<String> tableNames, final CellDatabase db, final String[] boundArgs, final BaiduMap map, final Handler handler) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (db.getTableNames().size() <= 1) {
                    handler.sendEmptyMessage(1);
                    return;
                }

                // Tables are queried and added one after another; a failure on one sends 1 but the
                // loop goes on and 0 is still sent at the end, so the handler can receive both.
                for (int i = 0; i < tableNames.size(); i++) {
                    String tableName = tableNames.get(i);

                    List<OverlayOptions> list = db.queryOverlays(tableName, boundArgs);

                    showOverlays(list, map, handler);
                }

                handler.sendEmptyMessage(0);
            }
        });
    }

    public static void drawRoute(final String tableName, final CellDatabase db, final String[] boundArgs, final BaiduMap map, final Handler handler) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // With one table or none nothing is queried; only message 1 is sent.
                if (db.getTableNames().size() <= 1) {
                    handler.sendEmptyMessage(1);
                    return;
                }

                List<OverlayOptions> list = db.queryOverlays(tableName, boundArgs);

                showOverlays(list, map, handler);

                handler.sendEmptyMessage(0);
            }
        });
    }

    public static void showOverlays(List<OverlayOptions> list, BaiduMap map, Handler handler) {
        if (list == null) {
            handler.sendEmptyMessage(1);
            return;
        }

        addOverlays(map, list, handler);

    }

    /**
     * 添加覆盖物
     */
    private static void addOverlays(BaiduMap map, List<OverlayOptions> list, Handler handler) {
        try {
            // Polygon options go back to PolygonStyler only after the map has built its overlays
            // from them; if addOverlays throws, none are recycled.
            overlays = map.addOverlays(list);

            // 回收对象
            int len = list.size();

            for (int i = 0; i < len; i++) {
                OverlayOptions op = list.get(i);

                if (op instanceof PolygonOptions) {
                    PolygonStyler.recycle((PolygonOptions) op);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("添加覆盖物", "==" + e.getMessage());
            handler.sendEmptyMessage(1);
        }
    }

    public static List<Overlay> getOverlays() {
        return overlays;
    }

}
