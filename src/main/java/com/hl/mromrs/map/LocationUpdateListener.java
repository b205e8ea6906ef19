/*
 * Receives Baidu location fixes, shows each usable fix as the map's my-location marker, and stores
 * its coordinates, city and address in static fields of TransferStats, AppState and AppConstants.
 * Only the first usable fix moves the camera, which zooms to level 18 on it. getSensorListener
 * supplies a sensor listener that redraws the marker's direction. That listener reuses the
 * coordinates stored by the latest fix, and onReceiveLocation reuses the heading stored by the
 * sensor, so each source keeps the other's last value on the marker.
 */
package com.hl.mromrs.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.TransferStats;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.ToastUtil;

public class LocationUpdateListener implements BDLocationListener {

    private LocationClient locationClient;
    private BaiduMap baiduMap;
    private Context context;

    private MyLocationData locationData;
    private SensorEventListener sensorListener;

    /**
     * Cleared by the first usable fix, so later fixes update the marker without moving a camera
     * the user may have panned.
     */
    private boolean firstFix = true;
    /**
     * Holds the previous sensor reading and is updated on every event, not only when the marker is
     * redrawn, so the threshold compares consecutive readings rather than the last drawn heading.
     */
    private Double lastHeading = 0.0;
    /**
     * The direction last drawn, in whole degrees (359.7 is stored as 359); location fixes reuse it
     * for the marker.
     */
    private int heading = 0;

    public LocationUpdateListener(Context context, LocationClient locationClient, BaiduMap baiduMap) {
        this.context = context;
        this.locationClient = locationClient;
        this.baiduMap = baiduMap;
    }

    public SensorEventListener getSensorListener() {
        // Created once and returned on every later call, so registering and unregistering can pass
        // the same object.
        if (sensorListener == null) {
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // values[0] is used as the heading in degrees.
                    double direction = event.values[0];
                    // Changes of 1 degree or less leave the marker as it is.
                    if (Math.abs(direction - lastHeading) > 1.0) {
                        heading = (int) direction;
                        // Reuses the last fix, which onReceiveLocation stores in
                        // TransferStats.latitude and longitude.
                        locationData = new MyLocationData.Builder()
                                .direction(heading)
                                .latitude(TransferStats.latitude)
                                .longitude(TransferStats.longitude)
                                .build();
                        baiduMap.setMyLocationData(locationData);
                    }
                    lastHeading = direction;
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int i) {
                }
            };
        }
        return sensorListener;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null result triggers another location request and changes nothing else.
        if (null == location) {
            locationClient.requestLocation();
            return;
        }
        // A failed result carries no real position: it is reported and changes nothing else.
        int locType = location.getLocType();
        if (locType == BDLocation.TypeServerError || locType == BDLocation.TypeNetWorkException
                || locType == BDLocation.TypeCriteriaException) {
            showLocationError(location);
            return;
        }
        // Keeps the latest sensor heading, so a new fix does not reset the marker's direction.
        locationData = new MyLocationData.Builder()
                .direction(heading)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();

        baiduMap.setMyLocationData(locationData);
        //如果获取到城市，则保存最新城市信息
        if (!TextUtils.isEmpty(location.getCity())) {
            AppConstants.defaultCity = location.getCity();
        }
        if (location.hasAddr()) {
            // The city and street are joined with no separator between them.
            AppConstants.currentAddress = location.getAddress().city + location.getAddress().street;
        } else {
            // Without an address the previous value is replaced by a fixed message, so a stale
            // address is never shown.
            AppConstants.currentAddress = "未获取到当前位置";
        }
        //保存当前经纬度
        TransferStats.latitude = location.getLatitude();
        TransferStats.longitude = location.getLongitude();
        // The same coordinates are stored again as strings for readers of AppState.
        AppState.bdLatitude = String.valueOf(location.getLatitude());
        AppState.bdLongitude = String.valueOf(location.getLongitude());
        if (firstFix) {
            firstFix = false;
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            //设置缩放中心点；缩放比例；
            builder.target(latLng).zoom(18.0f);
            //给地图设置状态
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Toasts a message chosen by the location type; a type that is not listed shows nothing.
     */
    private void showLocationError(BDLocation location) {
        switch (location.getLocType()){
            case BDLocation.TypeNetWorkLocation:
                ToastUtil.show(context, "网络定位成功");
                break;
            case BDLocation.TypeOffLineLocation:
                ToastUtil.show(context, "离线定位结果");
                break;
            case BDLocation.TypeServerError:
                ToastUtil.show(context, "服务端定位失败，请您检查是否禁用获取位置信息权限，尝试重新请求定位");
                break;
            case BDLocation.TypeNetWorkException:
                ToastUtil.show(context, "网络异常，没有成功向服务器发起请求，请确认当前手机网络是否通畅，尝试重新定位");
                break;
            case BDLocation.TypeCriteriaException:
                ToastUtil.show(context, "无法获取有效定位依据，定位失败，请检查运营商网络或者WiFi网络是否正常开启，尝试重新请求定位");
                break;
            case BDLocation.TypeGpsLocation:
                ToastUtil.show(context, "GPS定位成功");
                break;
            case BDLocation.TypeOffLineLocationNetworkFail:
                ToastUtil.show(context, "网络连接，离线定位");
                break;
        }
    }

}
