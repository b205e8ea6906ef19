/*
 * Wraps a Baidu MapView and its BaiduMap so a screen can show a center marker and draw recorded
 * routes. bindMapView must run first, because it sets baiduMap and the center marker, and the
 * other methods use baiduMap without checking it. pause, resume and release pass the view
 * lifecycle on; release also removes the held overlays and nulls the map references, so reuse
 * needs a new bindMapView. drawRoute adds start and end markers and the route overlays, then
 * frames the camera; computeBounds also stores padded bounds as strings for getBoundsStrings.
 */
package com.hl.mromrs.util;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

public class MapController {
    /**
     * Holds the last status built by animateTo or moveTo.
     */
    private MapStatus mapStatus = null;   // 底图状态
    public Marker centerMarker = null;    // 底图中心显示的marker
    public MapView mapView = null;
    public BaiduMap baiduMap = null;
    public Overlay overlay = null;

    /**
     * Set by computeBounds from the padded corners. It is null until then and left unchanged by a
     * call with no points.
     */
    private String[] boundsArray;         // 字符串形式的地图边界
    private Marker startMarker;
    private Marker endMarker;

    // 绑定底图
    public void bindMapView(MapView mapView) {

        this.mapView = mapView;
        baiduMap = this.mapView.getMap();
        baiduMap.setIndoorEnable(true);  // 打开底图室内图功能
        this.mapView.showZoomControls(false);
        this.mapView.showScaleControl(true);
        UiSettings uiSettings = baiduMap.getUiSettings();
        uiSettings.setOverlookingGesturesEnabled(false); //取消3D地图
        uiSettings.setRotateGesturesEnabled(false);      //取消旋转手势

        // The flat marker is anchored at its center and starts at (0, 0) until updateMarker moves
        // it.
        MarkerOptions o = new MarkerOptions().flat(true).anchor(0.5f, 0.5f)
                .icon(MapIcons.geoIcon).position(new LatLng(0, 0));

        centerMarker = (Marker) (baiduMap.addOverlay(o));
    }

    public void pause() {

        // MapView 的生命周期与 Activity 同步，当 activity 挂起时需调用 mMapView.onPause()
        if (mapView != null)
            mapView.onPause();
    }

    public void resume() {
        if (mapView != null)
            mapView.onResume();
    }

    /**
     * Overlays are removed before the map is cleared, and the view is destroyed last. Afterwards,
     * any call that touches baiduMap needs bindMapView again.
     */
    public void release() {

        //在 activity 执行 onDestroy 时执行 mMapView.onDestroy()，实现地图生命周期管理
        if (centerMarker != null) {
            centerMarker.remove();
            centerMarker = null;
        }

        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }

        if (baiduMap != null) {
            baiduMap.clear();
            baiduMap = null;
        }

        mapStatus = null;

        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    public Marker addMarker(LatLng pos, BitmapDescriptor icon, Bundle extra) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(pos)
                .icon(icon)
                .zIndex(9)
                .draggable(true);
        Marker marker = (Marker) baiduMap.addOverlay(markerOptions);
        if (extra != null) {
            marker.setExtraInfo(extra);
        }
        return marker;
    }

    public void updateMarker(LatLng pos, BitmapDescriptor icon) {
        // The icon is used only when the marker must be created, as after release; later calls
        // only move the existing marker.
        if (centerMarker == null) {
            // 创建新marker
            centerMarker = addMarker(pos, icon, null);
        }
        centerMarker.setPosition(pos);
    }

    /**
     * Expects at least one point, since index 0 is read. The route lines come from options;
     * mPoints only place the markers and set the camera. A single point yields just a start marker
     * and returns null, so callers must handle a null result. Each call replaces the start and end
     * marker references.
     */
    public List<Overlay> drawRoute(List<LatLng> mPoints, List<OverlayOptions> options) {
        if (mPoints.size() == 1) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(mPoints.get(0))
                    .icon(MapIcons.startIcon)
                    .zIndex(9)
                    .draggable(true);
            startMarker = (Marker) baiduMap.addOverlay(markerOptions);
            animateTo(mPoints.get(0), 18);
            return null;
        }
        MarkerOptions markerOptions0 = new MarkerOptions()   // 起点marker
                .position(mPoints.get(0))
                .icon(MapIcons.startIcon)
                .zIndex(9)
                .draggable(true);
        startMarker = (Marker) baiduMap.addOverlay(markerOptions0);
        MarkerOptions markerOptions1 = new MarkerOptions()   // 终点marker
                .position(mPoints.get(mPoints.size() - 1))
                .icon(MapIcons.endIcon)
                .zIndex(9)
                .draggable(true);
        endMarker = (Marker) baiduMap.addOverlay(markerOptions1);
        // 添加路线
        List<Overlay> overlays = baiduMap.addOverlays(options);
        LatLngBounds bounds = computeBounds(mPoints);   // 计算地图边界
        // Tracks of more than 24 points are zoomed to fit on screen; shorter ones are centered on
        // the first point at zoom 18.
        if (mPoints.size() > 24) {
            zoomToBounds(bounds, baiduMap);             // 缩放到能容纳全部轨迹点的视角
        }else {
            animateTo(mPoints.get(0), 18);              // 移动到轨迹第一个点
        }
        return overlays;


    }

    public Marker getStartMarker() {
        return startMarker;
    }

    public Marker getEndMarker() {
        return endMarker;
    }

    public String[] getBoundsStrings() {
        return boundsArray;
    }

    /**
     * Returns the tight bounds, but the stored strings use corners widened by 0.005 degrees. For
     * example, NE (30.0, 120.0) and SW (29.9, 119.9) give north-west (30.005, 119.895) and
     * south-east (29.895, 120.005).
     */
    public LatLngBounds computeBounds(List<LatLng> pointList) {
        // Calculate the bounds of the points
        if (pointList == null || pointList.isEmpty()) return null;
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng p : pointList) boundsBuilder.include(p);
        LatLngBounds bounds = boundsBuilder.build();
        // Padded corners, used only for the string form of the bounds
        double pad = 0.005;   // 坐标边界padding
        double n = bounds.northeast.latitude + pad;
        double e = bounds.northeast.longitude + pad;
        double s = bounds.southwest.latitude - pad;
        double w = bounds.southwest.longitude - pad;
        LatLng northWest = new LatLng(n, w);
        LatLng southEast = new LatLng(s, e);
        boundsArray = MapUtils.coordsToStrings(northWest, southEast);
        return bounds;
    }

    public void zoomToBounds(LatLngBounds bounds, BaiduMap map) {
        // Zoom to fit the bounds
        if (bounds != null) {
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngBounds(bounds);
            map.animateMapStatus(msu);
        }
    }

    /**
     * animateTo eases the camera to the new status, while moveTo below applies the same kind of
     * status at once.
     */
    public void animateTo(LatLng position, float zoomParam) {
        // 以动画形式定位到position
        mapStatus = new MapStatus.Builder().target(position).zoom(zoomParam).build();
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.animateMapStatus(u);
    }

    public void moveTo(LatLng position, float zoomParam) {
        // 立即移动到位置
        mapStatus = new MapStatus.Builder().target(position).zoom(zoomParam).build();
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(u);
    }

}
