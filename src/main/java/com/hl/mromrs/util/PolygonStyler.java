/*
 * Recycles Baidu map PolygonOptions objects through a single process-wide synchronized pool:
 * obtain reuses a released instance or creates a new one, and recycle hands one back.
 */
package com.hl.mromrs.util;

import android.support.v4.util.Pools;

import com.baidu.mapapi.map.PolygonOptions;

public class PolygonStyler {

    private static PolygonStyler instance;
    private final Pools.SynchronizedPool<PolygonOptions> pool;

    private PolygonStyler() {
        // 2900 caps how many released instances are kept; acquire on an empty pool returns null.
        pool = new Pools.SynchronizedPool<>(2900);
    }

    public static synchronized PolygonStyler getInstance() {
        if (instance == null) {
            instance = new PolygonStyler();
        }
        return instance;
    }

    public Pools.SynchronizedPool<PolygonOptions> getPool() {
        return pool;
    }

    public static PolygonOptions obtain() {
        try {
            // A reused object keeps whatever settings it had when it was recycled, so callers must
            // set every option they rely on.
            PolygonOptions polygonOptions = PolygonStyler.getInstance().getPool().acquire();
            if (polygonOptions == null) {
                polygonOptions = new PolygonOptions();
            }
            return polygonOptions;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new PolygonOptions();
    }

    public static void recycle(PolygonOptions polygonOptions) {
        try {
            // release throws IllegalStateException if the instance is already in the pool and
            // returns false when the pool is full; both cases end here, the first with a printed
            // trace.
            PolygonStyler.getInstance().getPool().release(polygonOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
