/*
 * Shows a recorded drive test on a Baidu map, with a signal chart, average statistics and a colour
 * legend. loadTrack looks up the log named by the "name" extra and reads its CSV records on a
 * worker thread. It then builds one point, one RSRP/RxLev colour and one SINR/RxLev colour per
 * record, so points, colors, sinrColors and records stay index-aligned. From these it draws
 * two-point polylines along with cell grid polygons queried for the track's bounds. Clicking a
 * segment or the start/end marker shows that record in an info window and highlights its matching
 * cell polygon. Toggling RSRP/SINR redraws the segments from the stored colour lists, and the
 * share button captures the screen and hands the image to Umeng sharing.
 */
package com.hl.mromrs.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidyuan.lib.screenshot.ScreenShotActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.github.mikephil.charting.charts.LineChart;
import com.hl.mromrs.application.AppAplication;
import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.model.TestParams;
import com.hl.mromrs.model.TestProgress;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CsvRecorder;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.MapController;
import com.hl.mromrs.util.MapIcons;
import com.hl.mromrs.util.NetworkUtils;
import com.hl.mromrs.util.OverlayHelper;
import com.hl.mromrs.util.ThreadPools;
import com.hl.mromrs.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TrackQueryActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {
    // which legends are shown, derived from the recorded data
    private static final int LEGEND_MODE_RSRP_AND_RXLEV = 1;
    private static final int LEGEND_MODE_RXLEV_ONLY = 2;
    private static final int LEGEND_MODE_RSRP_ONLY = 3;

    private MapController mapController = null;//百度地图
    private List<LatLng> points = new ArrayList<>();//所有路段的path结合
    private List<OverlayOptions> cellGridOptions;//边栅格
    private List<OverlayOptions> lineOptions;//所有路段的参考线
    private List<Overlay> overlays;//所有的路段
    private String filePath;

    private List<Integer> colors = new ArrayList<>();//线段Color的列表
    private List<Integer> sinrColors = new ArrayList<>();//SINR(质量)Color
    /**
     * Selects both which colour list buildPolylines uses (colors when true, sinrColors when false)
     * and which legend, RSRP or SINR, fills the rsrp legend row.
     */
    private boolean isRsrpLegend = true;
    /**
     * Both legend lists hold six views, in the order tv6..tv1 and legend1_tv6..legend1_tv1.
     * showLegend matches them by index to the legend values and colours.
     */
    private List<TextView> rsrpLegendViews = new ArrayList<>();
    private List<TextView> rxlevLegendViews = new ArrayList<>();
    /**
     * Starts as both legends. updateLegendMode leaves it unchanged when no record has a TAC or a
     * LAC.
     */
    private int signalMode = LEGEND_MODE_RSRP_AND_RXLEV;

    private TextView rsrpTv, sinrTv, rsrqTv, timeTv, distanceTv;

    private TextView popupView;
    private LinearLayout mRsrpLl, mRxLevLl;
    private TextView tv_rsrp;
    /**
     * Passed to OverlayHelper.showOverlays when the grid is drawn; its switch handles no message
     * codes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };
    private LineChart chartView;
    /**
     * Assigned on the loadTrack worker thread and later read by the click handlers, which index it
     * with the same positions as points.
     */
    private List<TestParams> records;
    /**
     * The last polygon filled black by highlightPolygon. Its original fill, taken from the
     * polygon's "color" extra, is kept so the next highlight can put it back.
     */
    private Polygon highLightPolygon;
    private int highLightPolygonColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_query);
        initViews();
    }

    /**
     * The order matters. Icons load first, and the map is bound before its click listeners are
     * set. The popup view and chart are prepared before loadTrack, because the worker's UI
     * runnables use them.
     */
    private void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 123 is not checked anywhere, and onRequestPermissionsResult does
            // nothing, so loading goes ahead whether or not the permissions are granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS
                            , Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW
                            , Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS}
                    , 123);
        }
        MapIcons.loadIcons();
        mRsrpLl = (LinearLayout)findViewById(R.id.rsrp);
        bindLegendViews();
        mRxLevLl = (LinearLayout) findViewById(R.id.rxLev);
        tv_rsrp = (TextView) findViewById(R.id.tv_rsrp);
        shareIv = (ImageView) findViewById(R.id.iv_share);
        mapController = new MapController();
        mapController.bindMapView((MapView) findViewById(R.id.mv_map));
        tv_rsrp.setOnClickListener(this);
        shareIv.setOnClickListener(this);
        mapController.baiduMap.setOnMarkerClickListener(this);
        mapController.baiduMap.setOnPolylineClickListener(this);


        popupView = getPopupView();

        //各个参数显示TextView
        bindParamViews();
        chartView = (LineChart) findViewById(R.id.chartview);

        NetworkUtils.styleChart(chartView);

        //绘制RSRP图表及路线参考线
        loadTrack();

    }

    private void bindParamViews() {
        rsrpTv = (TextView) findViewById(R.id.RSRP);
        sinrTv = (TextView) findViewById(R.id.SINR);
        rsrqTv = (TextView) findViewById(R.id.RSRQ);
        timeTv = (TextView) findViewById(R.id.TIME);
        distanceTv = (TextView) findViewById(R.id.DISTANCE);
    }

    private void bindLegendViews() {
        int[] rsrpLegendIds = new int[]{R.id.tv6, R.id.tv5, R.id.tv4, R.id.tv3, R.id.tv2, R.id.tv1};
        int[] rxlevLegendIds = new int[]{R.id.legend1_tv6, R.id.legend1_tv5, R.id.legend1_tv4, R.id.legend1_tv3, R.id.legend1_tv2, R.id.legend1_tv1};
        for (int i = 0; i < rsrpLegendIds.length; i++) {
            TextView rsrpView = (TextView) findViewById(rsrpLegendIds[i]);
            TextView rxlevView = (TextView) findViewById(rxlevLegendIds[i]);
            rsrpLegendViews.add(rsrpView);
            rxlevLegendViews.add(rxlevView);
        }
    }

    /**
     * The header gets the type name followed by a "≥" sign. values and colors must each have at
     * least as many entries as views (six), or indexing fails.
     */
    private void showLegend(List<TextView> views, String type, String[] values, int[] colors) {
        ((TextView) findViewById(type.equals("RXLEV") ? R.id.legend1_type : R.id.tv_name)).setText(type + '\u2265');
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setText(values[i]);
            views.get(i).setBackgroundColor(colors[i]);
        }
    }

    /**
     * Created once and reused for every info window. Its width is 60% of
     * AppAplication.screenWidth.
     */
    private TextView getPopupView() {
        if (popupView == null) {
            popupView = new TextView(this);
            popupView.setBackgroundResource(R.mipmap.popup);
            popupView.setWidth((int) (AppAplication.screenWidth * 0.6));
            popupView.setTextSize(11);
            popupView.setGravity(4);
            popupView.setTextColor(Color.RED);
            popupView.setClickable(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popupView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
        }
        return popupView;
    }

    /**
     * Runs the database lookup, CSV read and colour computation off the UI thread. Only view
     * updates and overlay drawing are posted back with runOnUiThread.
     */
    private void loadTrack() {
        final String name = getIntent().getStringExtra("name");
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DbManager dbManager = DbManager.getInstance();
                LogTable logTable = dbManager.findLogTableByName(name, LogTable.class);
                // An unknown log name stops the load silently: no chart, no statistics and no
                // toast.
                if (logTable == null) {
                    return;
                }
                filePath = logTable.getFilePath();
                CsvRecorder recorder = new CsvRecorder();

                records = recorder.readRecords(filePath);

                // This must run before the runnable below is posted, because that runnable reads
                // signalMode to choose which legend rows are visible.
                updateLegendMode(records);

                //计算平均值并显示
                final TestProgress statistics = NetworkUtils.computeStatistics(records, false);
                // This is posted even when no records were read, so the chart and the statistics
                // views are updated in that case too.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (signalMode) {
                            case LEGEND_MODE_RSRP_AND_RXLEV:
                                mRsrpLl.setVisibility(View.VISIBLE);
                                mRxLevLl.setVisibility(View.VISIBLE);
                                break;
                            case LEGEND_MODE_RXLEV_ONLY:
                                mRsrpLl.setVisibility(View.GONE);
                                mRxLevLl.setVisibility(View.VISIBLE);
                                break;
                            case LEGEND_MODE_RSRP_ONLY:
                                mRsrpLl.setVisibility(View.VISIBLE);
                                mRxLevLl.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                        NetworkUtils.plotSignalChart(chartView, records);
                        rsrpTv.setText(statistics.getAverageRsrp() + " dBm");
                        rsrqTv.setText(statistics.getAverageRsrq() + " db");
                        sinrTv.setText(String.format("%.1f", statistics.getAverageSinr()));
                        timeTv.setText(statistics.getDuration());
                        // The distance in metres is divided by 1000 for km, e.g. 12345 shows as "12.345
                        // km".
                        distanceTv.setText(String.format("%.3f km", statistics.getDistance() / 1000.0D));
                    }
                });
                // With no records, only a toast is shown. No route, grid or overlays are built, so
                // points and overlays stay empty.
                if (records.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(TrackQueryActivity.this, "未检索到数据文件");
                        }
                    });
                } else {
                    for (int j = 0; j < records.size(); j++) {
                        int rsrpColor;
                        // The Baidu latitude and longitude fields give the point.
                        double latitude = Double.valueOf(records.get(j).getBdLatitude());
                        double longitude = Double.valueOf(records.get(j).getBdLongitude());
                        points.add(new LatLng(latitude, longitude));
                        // 4G records colour colors by RSRP and sinrColors by SINR. Any other
                        // generation puts its RxLev colour in both lists, so toggling to SINR
                        // leaves non-4G segments unchanged.
                        if (NetworkUtils.getNetworkGeneration(records.get(j).getNetworkType()).equals("4G")) {
                                String rsrpStr = records.get(j).getRsrp();
                                if (!rsrpStr.equals("")) {
                                    double rsrpNumber = Double.parseDouble(rsrpStr);
                                    rsrpColor = NetworkUtils.colorForValue(AppConstants.legendRsrp, rsrpNumber);
                                    colors.add(rsrpColor);
                                } else {
                                    // An empty RSRP is coloured as -140 dBm, and an empty SINR
                                    // below is coloured as -20, so each list still gains exactly
                                    // one entry per record.
                                    rsrpColor = NetworkUtils.colorForValue(AppConstants.legendRsrp, -140.0D);
                                    colors.add(rsrpColor);
                                }
                                String sinrStr = records.get(j).getSinr();
                                if (!sinrStr.equals("")) {
                                    double sinrNumber;
                                    // With the tenth scale, a stored "125" is treated as 12.5
                                    // before its colour is looked up.
                                    if (AppConstants.useTenthDbmScale) {
                                        sinrNumber = Double.parseDouble(sinrStr) / 10.0D;
                                        int sinrColor = NetworkUtils.colorForValue(AppConstants.legendSinr, sinrNumber);
                                        sinrColors.add(sinrColor);
                                    } else {
                                        sinrNumber = Double.parseDouble(sinrStr);
                                        int sinrColor = NetworkUtils.colorForValue(AppConstants.legendSinr, sinrNumber);
                                        sinrColors.add(sinrColor);
                                    }
                                } else {
                                    int sinrColor = NetworkUtils.colorForValue(AppConstants.legendSinr, -20.0D);
                                    sinrColors.add(sinrColor);
                                }
                        } else {
                                String rsrpStr = records.get(j).getRxLev();
                                if (!rsrpStr.equals("")) {
                                    double rsrpNumber = Double.parseDouble(rsrpStr);
                                    rsrpColor = NetworkUtils.colorForValue(AppConstants.legendRxlev, rsrpNumber);
                                    colors.add(rsrpColor);
                                    sinrColors.add(rsrpColor);
                                } else {
                                    rsrpColor = NetworkUtils.colorForValue(AppConstants.legendRxlev, -140.0D);
                                    colors.add(rsrpColor);
                                    sinrColors.add(rsrpColor);
                                }

                        }
                    }

                    // Bounds must be computed from all the points before getBoundsStrings is read
                    // for the grid query.
                    mapController.computeBounds(points);

                    //绘制边栅格覆盖物
                    List<String> operatorIds = NetworkUtils.collectOperatorNames(records);
                    // Grid polygons are fetched for the operators found in the records and limited
                    // to the track's bounds strings.
                    cellGridOptions = workDb.queryOverlaysAcrossTables(operatorIds, mapController.getBoundsStrings());
                    //绘制测试路线及参考线

                    lineOptions = buildPolylines(points, isRsrpLegend, colors, sinrColors);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshOverlays();
                        }
                    });

                }
            }
        });


    }

    /**
     * A record with a TAC is counted only as TAC. Both flags set gives both legends, LAC alone
     * gives RxLev only, and TAC alone gives RSRP only.
     */
    private void updateLegendMode(List<TestParams> records) {
        int hasTac = 0;
        int hasLac = 0;
        for (TestParams record : records) {
            // A record with a non-empty TAC is not checked for a LAC, because continue
            // skips to the next record.
            if (!record.getTac().equals("")) {
                hasTac = 1;
                continue;
            }
            if (!record.getLac().equals("")) {
                hasLac = 1;

            }
        }
        if (hasTac != 0 && hasLac != 0) {
            signalMode = LEGEND_MODE_RSRP_AND_RXLEV;
        } else if (hasLac != 0) {
            signalMode = LEGEND_MODE_RXLEV_ONLY;
        } else if (hasTac != 0) {
            signalMode = LEGEND_MODE_RSRP_ONLY;
        }
    }

    /**
     * n points give n-1 segments, and each segment takes the colour of its start point. For
     * example, 3 points give segments 0-1 and 1-2, coloured with colors[0] and colors[1]. The last
     * point's colour is never used, and fewer than two points give an empty list.
     */
    private List<OverlayOptions> buildPolylines(List<LatLng> points, boolean isRsrpLegend, List<Integer> firstColors, List<Integer> secondColors) {
        List<OverlayOptions> options = new ArrayList<>();
        if (points.size() > 1) {
            for (int i = 1; i < points.size(); i++) {
                List<LatLng> segment = new ArrayList<LatLng>();//两点线段
                LatLng startPoint = points.get(i - 1);
                LatLng endPoint = points.get(i);
                segment.add(startPoint);
                segment.add(endPoint);
                List<Integer> colors = isRsrpLegend ? firstColors : secondColors;
                Integer color = colors.get(i - 1);
                options.add(new PolylineOptions().width(10).color(color).points(segment));//添加路线
            }
        }
        return options;
    }

    /**
     * Grid polygons are added before the route. The overlays drawRoute returns are kept so
     * onPolylineClick can find a clicked segment by identity.
     */
    private void refreshOverlays() {
        OverlayHelper.showOverlays(cellGridOptions, mapController.baiduMap, handler);
        overlays = mapController.drawRoute(points, lineOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the share layout that shareScreenshot showed, before anything else is handled.
        View ll = findViewById(R.id.share_layout);
        ll.setVisibility(View.GONE);
        // Umeng needs the result forwarded here so its share callbacks are delivered.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

//截屏返回
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String fileName = data.getStringExtra("fileimage");
            DebugLog.logError("图片路径", fileName);
            shareImage(fileName);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    @Override
    public void refreshData() {
        com.umeng.analytics.MobclickAgent.onResume(this);
        if (isRsrpLegend) {
            showLegend(rsrpLegendViews, "RSRP", AppConstants.legendRsrp.getValues(), AppConstants.legendRsrp.getColors());
        } else {
            showLegend(rsrpLegendViews, "SINR", AppConstants.legendSinr.getValues(), AppConstants.legendSinr.getColors());
        }
        if (signalMode == LEGEND_MODE_RSRP_AND_RXLEV) {
            showLegend(rxlevLegendViews, "RXLEV", AppConstants.legendRxlev.getValues(), AppConstants.legendRxlev.getColors());
        }
    }

    @Override
    public void saveData() {
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void releaseResources() {
        MapIcons.recycleIcons();
        mapController.release();
        mapController = null;
        if (points != null) {
            points.clear();
        }
        points = null;

        com.umeng.analytics.MobclickAgent.onKillProcess(this);
        chartView = null;
    }

    @Override
    public void onBackPressed() {
        this.finish();
        slideInFromLeft();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Marker startMarker = mapController.getStartMarker();
        Marker endMarker = mapController.getEndMarker();
        if (startMarker != null) {
            if (startMarker == marker) {
                showInfoWindowAt(0);
                highlightPolygon(0);
            }
        }
        if (endMarker != null) {
            if (endMarker == marker) {
                showInfoWindowAt(records.size() - 1);
                highlightPolygon(records.size() - 1);
            }
        }
        // infoWindow keeps the last window built by showInfoWindowAt, so clicking any other marker
        // shows that window again. Returning false leaves the map's default marker handling in
        // place.
        if (infoWindow != null)
            mapController.baiduMap.showInfoWindow(infoWindow);
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        int i = 0;
        for (i = 0; i < overlays.size(); i++) {
            if (overlays.get(i) == polyline) {
                showInfoWindowAt(i);
                DebugLog.logError("onPolylineClick", "第" + i + "条线段被点击");
                break;
            }
        }
        highlightPolygon(i);
        return false;
    }

    public InfoWindow infoWindow;

    /**
     * 高亮显示栅格
     *
     * @param i 当前点的索引
     */
    private void highlightPolygon(final int i) {
        // Runs on a worker thread and reads records and the grid overlays list held by
        // OverlayHelper.
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TestParams params = records.get(i);
                String result = NetworkUtils.getOperatorLabel(params);
                String enodebId = "";
                String cellId = "";
                // The key is chosen by network label. 4G records split the ECI, and other networks
                // use the LAC and CID as stored.
                if (result.contains("4G")) {
                    if (!params.getEci().equals("")) {
                        int eci = Integer.parseInt(params.getEci());
                        // The 4G cell id is split as eci / 256 and eci % 256 and matched against
                        // the polygon's "enodeb" and "cellid" extras. For example, 123456 gives
                        // "482" and "64", since 482 * 256 = 123392. Other networks compare the
                        // record's LAC and CID directly.
                        enodebId = String.valueOf(eci / 256);
                        cellId = String.valueOf(eci % 256);
                    }
                } else {
                    enodebId = params.getLac();
                    cellId = params.getCid();
                }
                // This local list holds the grid overlays kept by OverlayHelper, not the route
                // segments held in the overlays field.
                List<Overlay> overlays = OverlayHelper.getOverlays();
                if (overlays == null) {
                    DebugLog.logError("overlays", "==" + overlays);
                    return;
                }
                for (int j = 0; j < overlays.size(); j++) {
                    try {
                        // Any overlay that is not a Polygon throws here. The catch below logs it
                        // and the loop moves on to the next overlay.
                        Polygon polygon = (Polygon) overlays.get(j);
                        // Restores the previous highlight's saved colour before each comparison,
                        // so at most one polygon stays black once a match is found.
                        if (highLightPolygon != null) {
                            highLightPolygon.setFillColor(highLightPolygonColor);
                        }
                        Bundle bundle = polygon.getExtraInfo();
                        String polygonEnodebId = bundle.getString("enodeb", "--");
                        String polygonCellId = bundle.getString("cellid", "--");
                        // Matching compares strings, so "--" from a missing extra never matches a
                        // parsed id. When the 4G ECI is empty, both keys stay ""
                        // and nothing is highlighted.
                        if (enodebId.equals(polygonEnodebId) && (cellId.equals(polygonCellId))) {
                            DebugLog.logError("匹配成功 ", polygonEnodebId + "==" + cellId);
                            highLightPolygon = polygon;
                            // The polygon's own colour is saved before it is filled black, so the
                            // next call can restore it.
                            highLightPolygonColor = bundle.getInt("color");
                            polygon.setFillColor(Color.parseColor("#000000"));
                            break;
                        }
                    } catch (Exception e) {
                        DebugLog.logError("发生异常", e.getMessage());
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                slideInFromLeft();
                break;
            case R.id.iv_share:
                shareScreenshot();
                break;
            case R.id.tv_rsrp:
                toggleSignalType();
                break;
        }
    }

    private void shareScreenshot() {
        // The share layout is made visible before ScreenShotActivity starts with request code 10;
        // onActivityResult hides it again.
        View ll = findViewById(R.id.share_layout);
        ll.setVisibility(View.VISIBLE);
        Intent it = new Intent(this, ScreenShotActivity.class);
        startActivityForResult(it, 10);
    }

    /**
     * A missing image file ends the share silently. The same file serves as both the image and its
     * thumbnail, compressed as PNG.
     */
    private void shareImage(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }

        UMImage umImage = new UMImage(this, file);//bitmap文件
        umImage.compressStyle = UMImage.CompressStyle.QUALITY;
        umImage.compressFormat = Bitmap.CompressFormat.PNG;
        UMImage thumb = new UMImage(this, file);
        umImage.setThumb(thumb);
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText("网优俱乐部APP，一款好用的网优路测工具，赶快扫描二维码下载吧！")
                .withMedia(umImage)
                .setCallback(shareListener)
                .open();
    }

    private ImageView shareIv;
    /**
     * Logs each share stage. Success and failure also show a long toast, and the failure toast
     * includes the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

            Log.e("开始分享", share_media.toString());

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.e("分享成功", share_media.toString());
            Toast.makeText(TrackQueryActivity.this, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Log.e("分享失败", share_media.toString() + throwable.getMessage());
            Toast.makeText(TrackQueryActivity.this, "失败" + throwable.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Log.e("分享取消", share_media.toString());
        }
    };


    /**
     * The current label text decides the direction. The label, the legend row and isRsrpLegend are
     * switched together before the route is rebuilt.
     */
    private void toggleSignalType() {
        String typeStr = tv_rsrp.getText().toString().trim();
        if (typeStr.equals("RSRP")) {
            tv_rsrp.setText("SINR");
            showLegend(rsrpLegendViews, "SINR", AppConstants.legendSinr.getValues(),
                    AppConstants.legendSinr.getColors());
            isRsrpLegend = false;
        } else {
            tv_rsrp.setText("RSRP");
            showLegend(rsrpLegendViews, "RSRP", AppConstants.legendRsrp.getValues(),
                    AppConstants.legendRsrp.getColors());
            isRsrpLegend = true;
        }
        mapController.centerMarker = null;
        // Clearing the map removes every overlay, the grid included, which is why refreshOverlays
        // redraws both the grid and the route.
        mapController.baiduMap.clear();//清楚Map上面的覆盖物
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // When no track was loaded, nothing is redrawn and the map stays empty after
                // clear.
                if (points.size() == 0) {
                    return;
                }
                //绘制路线及参考线
                lineOptions = buildPolylines(points, isRsrpLegend, colors, sinrColors);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshOverlays();
                    }
                });
            }
        });

    }


    /**
     * position indexes points and records together, which works because loadTrack adds exactly one
     * point per record. The window sits 20 pixels above the point, and tapping it hides it.
     */
    private void showInfoWindowAt(int position) {
        LatLng ptCenter = points.get(position);

        mapController.updateMarker(ptCenter, MapIcons.geoIcon);
        //显示InfoWindow
        infoWindow = new InfoWindow(popupView, ptCenter, -20);
        final TestParams testParams = records.get(position);
        String pinfo = buildInfoText(testParams);
        popupView.setText(pinfo);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapController.baiduMap.hideInfoWindow();
            }
        });
        mapController.baiduMap.showInfoWindow(infoWindow);
    }

    /**
     * Builds multi-line text starting with the time, operator label and cell name. Radio fields
     * for that network follow, and every case ends with height, azimuth and downtilt.
     */
    private String buildInfoText(TestParams testParams) {
        String pinfo = "--";
        // fillCellInfo runs before any field is read, so anything it fills on testParams is
        // already present below.
        workDb.fillCellInfo(testParams);
        String result = NetworkUtils.getOperatorLabel(testParams);

        // The label selects which radio values are shown. A label not listed here returns
        // "--".
        switch (result) {
            case "移动2G":
            case "联通2G": {
                String bcch = "--";
                String bsic = "--";
                String lac = testParams.getLac();
                String ci = testParams.getCid();
                // BCCH prefers the ARFCN and falls back to the selected cell's EARFCN. It stays
                // "--" when both are missing.
                if (!testParams.getArfcn().equals("")) {
                    bcch = testParams.getArfcn();
                } else if (testParams.getSelectedCell() != null) {
                    bcch = String.valueOf(testParams.getSelectedCell().getEarfcn());
                }
                if (!testParams.getBsic().equals("")) {
                    int value = Integer.parseInt(testParams.getBsic());
                    // BSIC is shown in decimal with its octal form in brackets, e.g. 45 becomes
                    // "45(55)".
                    bsic = String.format("%s(%s)", value, Integer.toOctalString(value));
                } else if (testParams.getSelectedCell() != null) {
                    int value = testParams.getSelectedCell().getPci();
                    bsic = String.format("%s(%s)", value, Integer.toOctalString(value));
                }
                String rxLev = testParams.getRxLev();
                pinfo = "时间:" + testParams.getTime() + "\n运营商网络:" + result + "\n小区名:" +
                        testParams.getCellName() + "\nLAC:" + lac + "  CI:" + ci +
                        " BCCH:" + bcch + "\nBSIC:" + bsic + "  RXLEV:" + rxLev +
                        "\nHEIGHT:" + testParams.getHeight() + "  AZIMUTH:" + testParams.getAzimuth() +
                        "  DOWNTILT:" + testParams.getDowntilt();
                break;
            }
            case "移动3G": {
                String lac = testParams.getLac();
                String ci = "--";
                if (!testParams.getCid().equals("")) {
                    int value = Integer.parseInt(testParams.getCid());
                    // The CI is split as value / 65536 and value % 65536, e.g. 131073 shows as
                    // "131073(2-1)".
                    ci = String.format("%s(%s-%s)", value, value / 256 / 256, value % (256 * 256));
                }
                String account = testParams.getRxLev();
                pinfo = "时间:" + testParams.getTime() + "\n运营商网络:" + result + "\n小区名:" +
                        testParams.getCellName() + "\nLAC:" + lac + "  CI:" + ci +
                        "\nRXLEV:" + account + "\nHEIGHT:" + testParams.getHeight() + "  AZIMUTH:" + testParams.getAzimuth() +
                        "  DOWNTILT:" + testParams.getDowntilt();
                break;
            }
            case "联通3G": {
                String lac = testParams.getLac();
                String ci = "--";
                if (!testParams.getCid().equals("")) {
                    int cid = Integer.parseInt(testParams.getCid());
                    ci = String.format("%s(%s-%s)", cid, cid / 256 / 256, cid % (256 * 256));
                }
                String fre = "--";
                if (!testParams.getUarfcn().equals("")) {
                    fre = testParams.getUarfcn();
                } else if (testParams.getSelectedCell() != null) {
                    // When UARFCN is empty and a selected cell exists, the record's own EARFCN
                    // string is shown instead.
                    fre = testParams.getEarfcn();
                }
                String rxLevW = testParams.getRxLev();
                pinfo = "时间:" + testParams.getTime() + "\n运营商网络:" + result + "\n小区名:" +
                        testParams.getCellName() + "\nLAC:" + lac + "  CI:" + ci +
                        "\nUARFCN:" + fre + "RXLEV:" + rxLevW + "\nHEIGHT:" + testParams.getHeight() +
                        "  AZIMUTH:" + testParams.getAzimuth() + "  DOWNTILT:" + testParams.getDowntilt();
                break;
            }
            case "电信2G": {
                // CDMA records show base station, system and network ids in place of LAC/CI, with
                // CDMA signal and Ec/Io.
                String bid = testParams.getBaseStationId();
                String sid = testParams.getSystemId();
                String nid = testParams.getNetworkId();
                String cdmaDbm = testParams.getCdmaDbm();
                String cdmaEcio = testParams.getCdmaEcio();
                pinfo = "时间:" + testParams.getTime() + "\n运营商网络:" + result + "\n小区名:" +
                        testParams.getCellName() + "\nBID:" + bid + "  SID:" + sid +
                        "  NID:" + nid + "\nCDMADBM:" + cdmaDbm + "  CDMAECIO:" + cdmaEcio +

                        "\nHEIGHT:" + testParams.getHeight() + "  AZIMUTH:" + testParams.getAzimuth() +
                        "  DOWNTILT:" + testParams.getDowntilt();
                break;
            }
            case "电信3G": {
                String bid = testParams.getBaseStationId();
                String sid = testParams.getSystemId();
                String nid = testParams.getNetworkId();
                String evdodbm = testParams.getEvdoDbm();
                String evdoecio = testParams.getEvdoEcio();
                String evdosnr = testParams.getEvdoSnr();
                pinfo = "时间:" + testParams.getTime() + "\n运营商网络:" + result + "\n小区名:" +
                        testParams.getCellName() + "\nBID:" + bid + "  SID:" + sid +
                        "  NID:" + nid + "\nEVDODBM:" + evdodbm + "  EVDOECIO:" + evdoecio +
                        "  EVDOSNR:" + evdosnr + "\nHEIGHT:" + testParams.getHeight() +
                        "  AZIMUTH:" + testParams.getAzimuth() + "  DOWNTILT:" + testParams.getDowntilt();
                break;
            }
            case "移动4G":
            case "联通4G":
            case "电信4G": {
                String eci = "--";
                String pci = testParams.getPci();
                String tac = testParams.getTac();
                String rsrp = testParams.getRsrp();
                String rsrq = testParams.getRsrq();
                String earfcn = "--";
                if (!testParams.getEci().equals("")) {
                    int value = Integer.parseInt(testParams.getEci());
                    // The ECI is split as value / 256 and value % 256, e.g. 256001 shows as
                    // "256001(1000-1)".
                    eci = String.format("%s(%s-%s)", value, value / 256, value % 256);
                }
                if (!testParams.getEarfcn().equals("")) {
                    earfcn = testParams.getEarfcn();
                } else if (testParams.getSelectedCell() != null) {
                    earfcn = String.valueOf(testParams.getSelectedCell().getEarfcn());
                }
                String sinr = "--";
                if (!testParams.getSinr().equals("")) {
                    // SINR is parsed as an integer. With the tenth scale, "125" prints as "12.5";
                    // without it, "125" prints as "125.0".
                    float value = Integer.parseInt(testParams.getSinr());
                    if (AppConstants.useTenthDbmScale) {
                        value = value / 10.0F;
                    }
                    sinr = String.format("%.1f", value);
                }
                pinfo = "时间:" + testParams.getTime() + "\n运营商网络:" + result + "\n小区名:" +
                        testParams.getCellName() + "\nTAC:" + tac + "  ECI:" + eci +
                        "\nEARFCN:" + earfcn + "  PCI:" + pci + "\nRSRP:" + rsrp + "  RSRQ:" + rsrq +
                        "  SINR:" + sinr + "\nHEIGHT:" + testParams.getHeight() +
                        "  AZIMUTH:" + testParams.getAzimuth() + "  DOWNTILT:" + testParams.getDowntilt();
                break;
            }
        }

        return pinfo;
    }


}
