/*
 * Runs the main map screen. It shows the device position on a Baidu map and, at zoom 16 or closer,
 * draws cell polygons from the work database for the selected network types. While recording, it
 * appends a CSV row on a timer and draws a colored track whose colors follow the current signal
 * level. Telephony listeners call back into onResult, onPair and onReset; these reset mapBounds,
 * redraw the map and look up AppState.currentCell again on a pool thread. RefreshTask and
 * RecordTask repost themselves on Handlers for live refresh and logging. DT voice and FTP tests
 * log each step through the same CsvRecorder. Much of the state is static and shared with other
 * classes, in AppState, TransferStats, TrackCache and AppConstants.
 */
package com.hl.mromrs.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.hl.mromrs.adapter.RecordAdapter;
import com.hl.mromrs.application.AppAplication;
import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.Legend;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.fragment.SearchFragment;
import com.hl.mromrs.map.CellInfoListener;
import com.hl.mromrs.map.DataConnectionListener;
import com.hl.mromrs.map.LocationUpdateListener;
import com.hl.mromrs.map.PhoneMonitor;
import com.hl.mromrs.map.Refreshable;
import com.hl.mromrs.map.ResetListener;
import com.hl.mromrs.map.StringPairConsumer;
import com.hl.mromrs.map.StringPairListener;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.CellDescriptor;
import com.hl.mromrs.model.CellEntry;
import com.hl.mromrs.model.CellIdentity;
import com.hl.mromrs.model.CellSignal;
import com.hl.mromrs.model.ChannelInfo;
import com.hl.mromrs.model.FtpClient;
import com.hl.mromrs.model.FtpTestConfig;
import com.hl.mromrs.model.LocationRecord;
import com.hl.mromrs.model.TrackCache;
import com.hl.mromrs.model.TransferStats;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CellBandConfig;
import com.hl.mromrs.util.CellInfoCollector;
import com.hl.mromrs.util.CellInfoView;
import com.hl.mromrs.util.CsvRecorder;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.HudFactory;
import com.hl.mromrs.util.LocationHelper;
import com.hl.mromrs.util.MapController;
import com.hl.mromrs.util.MapIcons;
import com.hl.mromrs.util.MapUtils;
import com.hl.mromrs.util.NetworkUtils;
import com.hl.mromrs.util.OverlayHelper;
import com.hl.mromrs.util.SignalChart;
import com.hl.mromrs.util.StorageUtil;
import com.hl.mromrs.util.TelephonyUtil;
import com.hl.mromrs.util.ThreadPools;
import com.hl.mromrs.util.TimeUtil;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.service.LoadingService;
import com.hl.mromrs.service.UploadService;
import com.hl.mromrs.view.MessageDialog;
import com.hl.mromrs.view.MyMarkerView;
import com.hl.mromrs.view.TestConfigDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 路线追踪界面
 */
public class TracingActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapClickListener,
        BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapTouchListener,
        OnChartGestureListener, OnChartValueSelectedListener, StringPairListener, StringPairConsumer, Refreshable, ResetListener, CellInfoCollector.CellInfoListener{

    private RelativeLayout chartTitleLayout;
    private LineChart lineChart;
    private SignalChart chartHelper;
    private ImageView showChartIcon;
    private RelativeLayout areaLayout;
    private ImageView collapseIcon;
    private ImageView expandIcon;
    private RecordAdapter recordAdapter;
    private RelativeLayout gridTitleLayout;
    private LinearLayout gridLayout;
    private CellInfoView gridHelper;
    private ImageView showGridIcon;
    /**
     * Set true in refreshData and false in saveData. RefreshTask updates the cell grid only while
     * it is true.
     */
    private boolean resumed;
    /**
     * Legend panel choice happens once, on the first refreshData. Later network changes go through
     * onReset instead.
     */
    private boolean firstResume = true;
    private TextView popupTextView;
    private PopupWindow layerPopup;
    private RadioGroup cellRadioGroup;
    /**
     * Whether the RSRP/SINR radio group is visible. It is read when the layer popup is first built
     * and updated by onReset and the first refreshData.
     */
    private boolean showCellRadio = true;
    /**
     * Network type labels whose cells are drawn, such as an operator prefix followed by "2G", "3G"
     * or "4G". showCellInfo uses element 0 as the type to query, so the order matters.
     */
    private List<String> selectedTypes = new ArrayList<>();
    private String operatorName;
    private CellInfoListener signalHelper;
    private LocationHelper locationHelper;
    private LocationClient locationClient;
    private CellInfoCollector neighborCellHelper;
    /**
     * Anchor of the cell info window: the first vertex of the polygon last clicked.
     */
    private LatLng popupLatLng;
    private InfoWindow infoWindow;
    /**
     * Lets onMapStatusChangeFinish show the info window again after a redraw. Clicking the popup
     * or starting a new selection clears it.
     */
    private boolean infoWindowShown;
    private FtpClient ftpClient;
    private LinearLayout userLayout;
    private ImageView userImage;
    private Intent loadingIntent;
    /**
     * Set by the login callback. It decides whether the user icon opens UserActivity or sends the
     * user back to LoginActivity.
     */
    private boolean loggedIn;
    /**
     * Executor for the DT voice test. It is shut down when DT is toggled off, when recording
     * stops, when the call count is reached, and in releaseResources.
     */
    private ScheduledExecutorService scheduler;
    private boolean volteMode;
    private PhoneMonitor dtTestHelper;
    private DataConnectionListener dataConnectionListener;
    private LinearLayout legendLayout;
    private LinearLayout legendLayout2;
    private String logDir;
    private SearchFragment searchFragment;
    private CsvRecorder logWriter;
    private String startTime;
    private String startAddress;
    private int screenWidth;
    private int screenHeight;
    /**
     * Map coordinates of two opposite screen corners, taken from MapUtils.screenToLatLng with
     * index 0 and 1. They feed both the "still inside the drawn area" check and the range passed
     * to the cell query.
     */
    private LatLng screenCornerStart;
    private LatLng screenCornerEnd;
    /**
     * Bounds of the area last drawn at zoom 16 or closer. Null forces the next refresh to clear
     * the map and redraw everything.
     */
    private LatLngBounds mapBounds;
    private com.kaopiz.kprogresshud.KProgressHUD progressHud;
    /**
     * Set once in onMapLoaded. Callbacks that arrive before this only query the cell and do not
     * redraw.
     */
    private boolean mapLoaded;
    private CellEntry cellInfo;
    private Polygon selectedPolygon;
    /**
     * Built on a pool thread in showCellInfo and read on the main thread when message 7 arrives.
     */
    private String cellInfoText;
    public MessageDialog renameDialog;
    /**
     * Fill color of selectedPolygon before it was highlighted, taken from the polygon's extra
     * info. It is restored when another polygon is clicked.
     */
    int normalFillColor;
    /**
     * Set from outside through setCurrentOverlay and removed when the search panel opens.
     */
    private Overlay currentOverlay;
    /**
     * Set from outside through setMarker. Each refresh adds it back, because map clears remove it.
     */
    private MarkerOptions marker;
    private DbManager database;
    private ImageView loadingImage;
    private Animation shakeAnimation;
    private Button traceButton;
    private LinearLayout layerChooseGroup;
    private TextView dtTestText;
    /**
     * Seconds between RecordTask ticks. It starts at 3 and is overwritten by loadSampleRate.
     */
    private int sampleRate = 3;
    /**
     * 连按两次退出程序
     */
    private long lastBackPressTime = 0;

    /**
     * 百度地图控制器
     */
    private MapController mapHelper = null;
    /**
     * Flipped by the trace button. Confirming a DT test also sets it, so test results land in a
     * CSV file.
     */
    private boolean recording = false;
    private boolean dtTesting = false;
    private boolean mapNormal = true;
    private TextView cqtTestText;
    private TextView indoorTestText;
    private ImageView layerChooseIcon;
    private ImageButton mapChooseButton;
    /**
     * Scratch list holding the two ends of a single track segment. RecordTask fills it and clears
     * it on each tick.
     */
    private List<LatLng> pathPoints = new ArrayList<>();
    /**
     * Last recorded position. Null means the next tick with a location fix starts a new track.
     */
    private LatLng previousLatLng;
    /**
     * Selects RSRP (true) or SINR (false) coloring for 4G. It picks both the left legend and the
     * TrackCache color list used for the track.
     */
    private boolean showRsrp = true;
    private SensorManager sensorManager;
    private MyLocationConfiguration.LocationMode locationMode;
    private SensorEventListener sensorListener;
    /**
     * Starts at 3 so the first RefreshTask tick can scan neighbor cells at once if the neighbor
     * panel is visible.
     */
    private int scanCounter = 3;
    /**
     * Six legend cells each, filled by initLegendViews in the order tv6 down to tv1. Index i shows
     * legend value i.
     */
    private List<TextView> rsrpLegendViews = new ArrayList<>();
    private List<TextView> rxlevLegendViews = new ArrayList<>();
    /**
     * Keeps refreshData from posting a second RefreshTask while one is already queued.
     */
    private boolean realtimeTaskRunning = false;
    /**
     * Keeps startRecording from posting a second RecordTask while one is active.
     */
    private boolean writingExcel = false;
    private RecordHandler recordHandler = new RecordHandler();
    private RecordTask recordTask = null;
    private RefreshHandler refreshHandler = new RefreshHandler();
    private RefreshTask refreshTask = null;
    /**
     * Created on the main thread, so the cases below run there even when the message is sent from
     * a pool thread. Codes 0 and 1 only close the progress HUD. Code 7 shows cellInfoText in an
     * info window at popupLatLng.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0: //未查询到小区
                    progressHud.dismiss();
                    break;
                case 1:
                    progressHud.dismiss();
                    break;
                case 7:
                    progressHud.dismiss();
                    // One shared TextView is reused for every info window; see getPopupView.
                    TextView infoWindowView = getPopupView();
                    infoWindowView.setText(cellInfoText);
                    infoWindow = new InfoWindow(infoWindowView, popupLatLng, 0);
                    mapHelper.baiduMap.showInfoWindow(infoWindow);
                    infoWindowShown = true;
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Order matters here. initViews builds mapHelper before anything touches the map, and
     * subscriptionId is read from SIM slot 0 before registerListeners hands it to the telephony
     * singletons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracing);
        MapIcons.loadIcons();
        initViews();

        // Below API 22, or with no SIM in slot 0, subscriptionId keeps whatever value it already
        // had.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionInfo subscription =
                    subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
            if (subscription != null) {
                subscriptionId = subscription.getSubscriptionId();
            }
        }
        //GPS提示
        if (!NetworkUtils.isGpsEnabled(this)) {
            showGpsDialog();
        }

        TelephonyUtil.setRefreshCallback(this);
        registerListeners();
        initLocation();
        //设置记录用户
        AppConstants.isAgreed = sharedPrefs.getBoolean(sharedPrefs.getString("username", ""), true);
        if (AppConstants.isAgreed) {
            startService(new Intent(this, UploadService.class));
        }

        // The intent is kept in a field so the login callback can stop the same service.
        loadingIntent = new Intent(this, LoadingService.class);
        startService(loadingIntent);

        // Login result callback. Both branches stop the loading service and do their view work
        // through runOnUiThread. Only success marks the user as logged in and starts the VIP and
        // invite checks.
        LoadingService.setCallback(new LoadingService.LoginCallback() {
            @Override
            public void onLoginResult(boolean success) {
                if (success) {
                    DebugLog.logError("登录成功", "========");
                    stopService(loadingIntent);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingImage.clearAnimation();
                            loadingImage.setImageResource(R.mipmap.right);
                            userImage.setVisibility(View.VISIBLE);
                            loggedIn = true;
                            ToastUtil.show(TracingActivity.this, "登录成功");
                            checkLoginStatus();
                            requestInviteStatus();
                            // userLayout was disabled in initViews until a login result is known,
                            // so both branches enable it again.
                            userLayout.setEnabled(true);
                        }
                    });
                } else {
                    DebugLog.logError("登录失败", "========");
                    stopService(loadingIntent);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingImage.clearAnimation();
                            loadingImage.setImageResource(R.mipmap.unload);
                            userLayout.setEnabled(true);
                        }
                    });
                }
            }
        });
        // saveData is false when the last recording was neither saved nor discarded. The dialog
        // then offers to rename the file stored under excelPath.
        if (!sharedPrefs.getBoolean("saveData", true)) {
            showSaveDialog("保存上次未保存记录");
        }
        // Only read here, so a new rate chosen in settings applies the next time this activity is
        // created.
        loadSampleRate();
    }

    /**
     * GET to isVipUrl plus the session id. If the JSON body parses and has a "true" key,
     * AppConstants.isLogging becomes true; a parse error or missing key makes it false. A network
     * failure only logs and leaves the flag unchanged. The flag gates the DT and CQT buttons in
     * onClick.
     */
    private void checkLoginStatus() {
        String url = AppConstants.isVipUrl + AppConstants.sessionId;
        new OkHttpClient().newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.logError("失败", "请求失败了->" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    String isVip = json.getString("true");
                    DebugLog.logError("用户状态", isVip);
                    AppConstants.isLogging = true;
                } catch (Exception e) {
                    DebugLog.logError("用户状态", "普通用户");
                    AppConstants.isLogging = false;
                }
            }
        });
    }

    /**
     * GET to isInviteUrl plus the session id. A "type" value of "1" sets AppConstants.isRecording
     * true. Any other value leaves it unchanged, and a parse error sets it false.
     */
    private void requestInviteStatus() {
        String url = AppConstants.isInviteUrl + AppConstants.sessionId;
        new OkHttpClient().newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.logError("失败", "请求失败了->" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    String type = json.getString("type");
                    DebugLog.logError("邀请权限状态", type);
                    if (type.equals("1")) {
                        AppConstants.isRecording = true;
                    }
                } catch (Exception e) {
                    DebugLog.logError("解析json出错", e.getMessage());
                    AppConstants.isRecording = false;
                }

            }
        });
    }

    /**
     * Maps the stored radio id under "rate1" to seconds between samples, with rb_luce3 as the
     * default. For example, rb_luce4 gives 5, so RecordTask reposts every 5000 ms. An unknown id
     * leaves the current value.
     */
    private void loadSampleRate() {
        int checkedId = SettingRateActivity.storedRateId(this, sharedPrefs, "rate1", R.id.rb_luce3);
        switch (checkedId) {
            case R.id.rb_luce1:
                sampleRate = 1;
                break;
            case R.id.rb_luce2:
                sampleRate = 2;
                break;
            case R.id.rb_luce3:
                sampleRate = 3;
                break;
            case R.id.rb_luce4:
                sampleRate = 5;
                break;
            default:
                break;
        }
    }

    /**
     * "Confirm" opens the system location settings with request code 0. The neutral button just
     * closes the dialog.
     */
    private void showGpsDialog() {
        new AlertDialog.Builder(this).setTitle("使用须知").setMessage("请打开GPS进行精准定位，如果放弃打开GPS可能影响部分功能的使用").setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到GPS打开界面
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
            }
        }).setNeutralButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * 初始化元素控件
     */
    private void initViews() {
        userLayout = (LinearLayout) findViewById(R.id.iv_user);
        loadingImage = (ImageView) findViewById(R.id.load);
        userImage = (ImageView) findViewById(R.id.img_user);
        // Disabled until the login callback reports a result.
        userLayout.setEnabled(false);
        // Loading icon spins with a linear, endlessly repeating animation until the login callback
        // clears it.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake1);
        LinearInterpolator li = new LinearInterpolator();
        shakeAnimation.setInterpolator(li);
        shakeAnimation.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(shakeAnimation);

        ImageView findIcon = (ImageView) findViewById(R.id.iv_find);
        ImageView settingIcon = (ImageView) findViewById(R.id.iv_setting);
        ImageView localIcon = (ImageView) findViewById(R.id.iv_local);

        traceButton = (Button) findViewById(R.id.start_trace);

        showChartIcon = (ImageView) findViewById(R.id.iv_show);
        showGridIcon = (ImageView) findViewById(R.id.show_gridView);
        initLegendViews();
        layerChooseGroup = (LinearLayout) findViewById(R.id.map_choose_group);
        layerChooseIcon = (ImageView) findViewById(R.id.layer_choose);
        mapChooseButton = (ImageButton) findViewById(R.id.map_choose);
        indoorTestText = (TextView) findViewById(R.id.indoor_test);
        dtTestText = (TextView) findViewById(R.id.dt_test);
        cqtTestText = (TextView) findViewById(R.id.cqt_test);
        collapseIcon = (ImageView) findViewById(R.id.cut);
        expandIcon = (ImageView) findViewById(R.id.cut1);
        userLayout.setOnClickListener(this);
        findIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        localIcon.setOnClickListener(this);
        showChartIcon.setOnClickListener(this);
        showGridIcon.setOnClickListener(this);
        traceButton.setOnClickListener(this);
        layerChooseIcon.setOnClickListener(this);
        dtTestText.setOnClickListener(this);
        cqtTestText.setOnClickListener(this);
        indoorTestText.setOnClickListener(this);
        collapseIcon.setOnClickListener(this);
        expandIcon.setOnClickListener(this);

        // recording is still false here, so the button shows the start label.
        updateTraceButton();

        ImageView redBoxIcon = (ImageView) findViewById(R.id.redbox);
        Animation fuliAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        redBoxIcon.startAnimation(fuliAnim);
        redBoxIcon.setOnClickListener(this);

        initChart();
        initGrid();
        logDir = StorageUtil.init(this).getRoadTestDir();
        database = DbManager.getInstance();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // Screen size in pixels, used by MapUtils.screenToLatLng to find the corner coordinates.
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;

        // The map must exist before startLocation, which enables the location layer on baiduMap.
        mapHelper = new MapController();
        mapHelper.bindMapView((MapView) findViewById(R.id.mv_map));
        mapHelper.baiduMap.setOnMapStatusChangeListener(this);
        mapHelper.baiduMap.setOnMapLoadedCallback(this);
        mapHelper.baiduMap.setOnMapTouchListener(this);
        mapHelper.baiduMap.setOnMapClickListener(this);

        progressHud = HudFactory.create(this, null);

        // Runs last because it needs mapHelper and sets sensorListener, which refreshData
        // registers later.
        startLocation();
    }

    /**
     * Pairs each RSRP/SINR legend cell with the RXLEV cell in the same position. The two id arrays
     * must stay the same length and order.
     */
    private void initLegendViews() {
        legendLayout = (LinearLayout) findViewById(R.id.legend);
        legendLayout2 = (LinearLayout) findViewById(R.id.legend1);
        int[] legendTvIds = new int[]{R.id.tv6, R.id.tv5, R.id.tv4, R.id.tv3, R.id.tv2, R.id.tv1};
        int[] legend2TvIds = new int[]{R.id.legend1_tv6, R.id.legend1_tv5, R.id.legend1_tv4, R.id.legend1_tv3, R.id.legend1_tv2, R.id.legend1_tv1};
        for (int index = 0; index < legendTvIds.length; index++) {
            TextView left = (TextView) findViewById(legendTvIds[index]);
            TextView right = (TextView) findViewById(legend2TvIds[index]);
            rsrpLegendViews.add(left);
            rxlevLegendViews.add(right);
        }
    }

    /**
     * Writes the header, for example "SINR≥", into legend1_type for RXLEV or into tv_name
     * otherwise. It then copies legend values and colors by index, so the Legend arrays need at
     * least as many entries as views, which is six.
     */
    private void updateLegend(List<TextView> views, String signal, Legend legend) {
        TextView tv = (TextView) findViewById(signal.equals("RXLEV") ? R.id.legend1_type : R.id.tv_name);
        tv.setText(signal + "≥");
        for (int index = 0; index < views.size(); index++) {
            views.get(index).setText(legend.getValues()[index]);
            views.get(index).setBackgroundColor(legend.getColors()[index]);
        }
    }

    /**
     * 注册监听
     */
    private void registerListeners() {
        dataConnectionListener = DataConnectionListener.getInstance(telephonyManager, subscriptionId);
        dataConnectionListener.setListener(this);
        telephonyManager.listen(dataConnectionListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

        // PhoneMonitor also receives the activity and is used later by the DT voice test to dial
        // and hang up.
        dtTestHelper = PhoneMonitor.getInstance(telephonyManager, subscriptionId);
        dtTestHelper.setCallback(this);
        dtTestHelper.setActivity(this);
        telephonyManager.listen(dtTestHelper, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_CELL_LOCATION);

        signalHelper = CellInfoListener.getInstance(telephonyManager, subscriptionId);
        signalHelper.setCallback(this);
        // RefreshTask re-registers this listener on every tick to ask for fresh cell info.
        telephonyManager.listen(signalHelper, PhoneStateListener.LISTEN_CELL_INFO);

    }

    /**
     * Builds the neighbor-list header, the neighbor collector and adapter, and the signal line
     * chart. The header loop indexes a seven-entry title array, so CellSignal.getFieldCount() must
     * not exceed 7.
     */
    private void initChart() {

        chartTitleLayout = (RelativeLayout) findViewById(R.id.chartview_title);
        TextView lteTitle = (TextView) findViewById(R.id.lte_title_chart);
        areaLayout = (RelativeLayout) findViewById(R.id.linqu);
        ListView recordView = (ListView) findViewById(R.id.mListView);
        LinearLayout layout = (LinearLayout) findViewById(R.id.titleLayout);
        final String[] titles = new String[]{"Type", "TAC/LAC", "ECI/CID", "EARFCN/BCCH", "PCI/BSIC", "RSRP/SIGN", "小区名"};
        for (int i = 0; i < CellSignal.getFieldCount(); i++) {
            View item = LayoutInflater.from(this).inflate(R.layout.item_text, null);
            TextView tv = (TextView) item.findViewById(R.id.itemTitleTv);
            View item1 = LayoutInflater.from(this).inflate(R.layout.item_text1, null);
            TextView tv1 = (TextView) item1.findViewById(R.id.itemTitleTv1);
            tv.setText(titles[i]);
            tv1.setText(titles[i]);
            // The cell-name column, index 6, takes its content width. The other columns share the
            // remaining width equally through weight 1.
            if (i == 6) {
                layout.addView(item1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }

        // Results come back through onCellInfoReady. RefreshTask decides when collectCells runs.
        neighborCellHelper = new CellInfoCollector(telephonyManager, workDb);
        neighborCellHelper.setListener(this);
        recordAdapter = new RecordAdapter(this, new ArrayList<CellSignal>());
        recordView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recordView.setAdapter(recordAdapter);

        lineChart = (LineChart) findViewById(R.id.chart);
        lineChart.setOnChartGestureListener(this);
        lineChart.setOnChartValueSelectedListener(this);
        lineChart.setDrawGridBackground(false);

        // no description text
        lineChart.getDescription().setEnabled(false);

        // enable touch gestures
        lineChart.setTouchEnabled(true);

        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(true);

        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mv.setChartView(lineChart);

        // set the marker to the chart
        lineChart.setMarker(mv);
        // SignalChart redraws the chart on each RefreshTask tick.
        chartHelper = new SignalChart(lineChart, lteTitle);

    }

    /**
     * Collects the four grid rows and their twelve value views, three per row in row order, into
     * the lists that CellInfoView fills.
     */
    private void initGrid() {
        gridTitleLayout = (RelativeLayout) findViewById(R.id.gridview_title);
        gridLayout = (LinearLayout) findViewById(R.id.gridview);
        TextView lteTitle = (TextView) findViewById(R.id.lte_title_grid);
        TextView nameView = (TextView) findViewById(R.id.tv_cellname);
        // 第一种gridItem1
        LinearLayout gridItem1 = (LinearLayout) findViewById(R.id.grid_item1);
        TextView ivId = (TextView) findViewById(R.id.iv_id);
        TextView ivTac = (TextView) findViewById(R.id.iv_tac);
        TextView ivEarfcn = (TextView) findViewById(R.id.iv_earfcn);
        // 第二种grid_item2
        LinearLayout gridItem2 = (LinearLayout) findViewById(R.id.grid_item2);
        TextView ivEnodeb = (TextView) findViewById(R.id.iv_enodeb);
        TextView ivCi = (TextView) findViewById(R.id.iv_ci);
        TextView ivPci = (TextView) findViewById(R.id.iv_pci);
        // 第三种grid_item3
        LinearLayout gridItem3 = (LinearLayout) findViewById(R.id.grid_item3);
        TextView ivHeight = (TextView) findViewById(R.id.iv_height);
        TextView ivAzimuth = (TextView) findViewById(R.id.iv_azimuth);
        TextView ivDowntilt = (TextView) findViewById(R.id.iv_downtilt);
        // 第四种grid_item4
        LinearLayout gridItem4 = (LinearLayout) findViewById(R.id.grid_item4);
        TextView ivRsrp = (TextView) findViewById(R.id.iv_rsrp);
        TextView ivRsrq = (TextView) findViewById(R.id.iv_rsrq);
        TextView ivSinr = (TextView) findViewById(R.id.iv_sinr);
        List<LinearLayout> layouts = new ArrayList<>();
        List<TextView> views = new ArrayList<>();
        LinearLayout[] gridLayouts = new LinearLayout[]{gridItem1, gridItem2, gridItem3, gridItem4};
        TextView[] cellViews = new TextView[]{ivId, ivTac, ivEarfcn, ivEnodeb, ivCi, ivPci, ivHeight, ivAzimuth, ivDowntilt, ivRsrp, ivRsrq, ivSinr};
        Collections.addAll(layouts, gridLayouts);
        Collections.addAll(views, cellViews);
        gridHelper = new CellInfoView(lteTitle, nameView, layouts, views, false);

    }

    /**
     * Click dispatch for every view registered in initViews and the layer popup.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // When not logged in, the screen is replaced by the login screen, not stacked on it.
            case R.id.iv_user:
                if (loggedIn) {
                    intent = new Intent(this, UserActivity.class);
                    intent.putExtra("url", AppConstants.webBaseUrl);
                    startActivity(intent);
                    slideInFromRight();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    slideInFromLeft();
                    finish();
                }
                break;
            // Closes the layer popup and removes any current overlay before showing search. The
            // fragment is added once and only shown afterwards; onBackPressed hides it.
            case R.id.iv_find:
                if (layerChooseIcon.isSelected()) {
                    layerChooseIcon.setSelected(false);
                    layerPopup.dismiss();
                }
                if (currentOverlay != null) {
                    currentOverlay.remove();
                    currentOverlay = null;
                }

                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                    searchFragment.setBaiduMap(mapHelper.baiduMap);
                    fragmentManager.beginTransaction().add(R.id.show_search, searchFragment).commit();
                } else {
                    fragmentManager.beginTransaction().show(searchFragment).commit();
                }
                break;
            case R.id.iv_setting:
                startActivity(new Intent(this, SettingActivity.class));
                slideInFromRight();
                break;
            // Follow mode recenters the map on the device at the current zoom. The next map touch
            // returns to NORMAL mode in onTouch.
            case R.id.iv_local:
                MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
                mapHelper.baiduMap.setMyLocationConfiguration(config);
                LatLng mylocation = new LatLng(TransferStats.latitude, TransferStats.longitude);
                mapHelper.animateTo(mylocation, mapHelper.baiduMap.getMapStatus().zoom);
                break;
            case R.id.iv_show:
            case R.id.lte_title_chart:
                toggleLegendPanel(lineChart, showChartIcon);
                break;
            case R.id.layer_choose:
                toggleLayerPopup();
                break;
            case R.id.show_gridView:
            case R.id.lte_title_grid:
                toggleLegendPanel(gridLayout, showGridIcon);
                break;
            case R.id.map_choose:
                toggleMapType();
                break;
            // Refuses to toggle while both stored coordinates are zero, meaning no fix yet.
            // Stopping shows the save dialog and stops RecordTask and any voice test. It also
            // clears the cached track and previousLatLng so the next recording starts a fresh
            // line, then redraws through the same path as a finished pan.
            case R.id.start_trace:
                if (NetworkUtils.bothZero(TransferStats.latitude, TransferStats.longitude)){
                    ToastUtil.show(this, "定位失败，请检查GPS是否打开");
                    return;
                }
                recording = !recording;
                if (recording) {
                    startRecording();
                } else {
                    showSaveDialog("保存记录");
                    // recording is already false, so stopExcelWrite switches the button back to
                    // its start label.
                    stopExcelWrite();
                    if (scheduler != null) {
                        PhoneMonitor.callCount = 0;
                        scheduler.shutdownNow();
                    }
                    dtTesting = false;
                    dtTestText.setTextColor(Color.BLACK);
                    dtTestText.setBackgroundResource(R.drawable.shape_corner);
                    TrackCache.clearAll();
                    previousLatLng = null;
                    onMapStatusChangeFinish(mapHelper.baiduMap.getMapStatus());

                }
                break;
            case R.id.redbox://打开福利页面
                openFuliPage();
                break;
            case R.id.dt_test:
                // isLogging comes from checkLoginStatus, so DT and CQT stay blocked until that
                // request succeeds.
                if (AppConstants.isLogging) {
                    toggleDtTest();
                } else {
                    ToastUtil.show(this, "请确保已经登录并加入VIP会员");
                }
                break;
            case R.id.cqt_test:
                if (AppConstants.isLogging) {
                    openCqtTest();
                } else {
                    ToastUtil.show(this, "请确保已经登录并加入VIP会员");
                }
                break;
            case R.id.indoor_test:
                startActivity(new Intent(this, IndoorDotActivity.class));
                break;
            // Swaps the chart for the neighbor panel. RefreshTask only scans neighbors while that
            // panel is visible. The popup is re-anchored because the layout moved.
            case R.id.cut:
                chartTitleLayout.setVisibility(View.GONE);
                lineChart.setVisibility(View.GONE);
                areaLayout.setVisibility(View.VISIBLE);
                refreshLayerPopup();
                break;
            case R.id.cut1:
                chartTitleLayout.setVisibility(View.VISIBLE);
                showChartIcon.setImageResource(R.mipmap.up);
                lineChart.setVisibility(View.VISIBLE);
                areaLayout.setVisibility(View.GONE);
                refreshLayerPopup();
                break;
        }
    }

    /**
     * Names the log file "LOG_" plus the formatted start time. The preferences written here
     * (saveData false, startTime, startAddress, excelPath) let showSaveDialog and buildLogTable
     * finish the record even after a restart.
     */
    private void startRecording() {
        startAddress = AppConstants.currentAddress;
        startTime = NetworkUtils.formatChineseDateTime(System.currentTimeMillis());
        String fileName = "LOG_" + startTime;
        logWriter = new CsvRecorder(this, fileName, CsvRecorder.TestType.roadTest);
        if (!writingExcel) {
            startExcelWrite(sampleRate);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("saveData", false);
            editor.putString("startTime", startTime);
            editor.putString("startAddress", startAddress);
            editor.putString("excelPath", logWriter.getFilePath());
            editor.apply();
        }
    }

    private void openFuliPage() {
        Intent intent = new Intent(this, UserActivity.class);
        intent.putExtra("url", AppConstants.fuliUrl);
        startActivity(intent);
        slideInFromRight();
    }

    private void openCqtTest() {
        startActivity(new Intent(this, CQTTestActivity.class));
    }


    /**
     * 切换DT测试状态
     */
    private void toggleDtTest() {
        if (dtTesting) {
            if (scheduler != null) {
                PhoneMonitor.callCount = 0;
                scheduler.shutdownNow();
            }
            dtTesting = false;
            dtTestText.setTextColor(Color.BLACK);
            dtTestText.setBackgroundResource(R.drawable.shape_corner);
        } else {
            final TestConfigDialog dialog = new TestConfigDialog(this, R.layout.dialog_dt_layout);
            dialog.setListener(new TestConfigDialog.ConfirmListener() {
                @Override
                public void onConfirm(TestConfigDialog configDialog, Object object) {
                    // A DT test always writes into a recording, so one is started if none is
                    // running.
                    if (!recording) {
                        recording = true;
                        startRecording();
                    }
                    // The dialog returns a CellIdentity for a voice test and an FtpTestConfig for
                    // an FTP test.
                    if (object instanceof CellIdentity) {
                        ToastUtil.show(TracingActivity.this, "语音测试");
                        CellIdentity config = (CellIdentity) object;
                        DebugLog.logError("语音测试", config.toString());
                        volteMode = AppState.networkLabel.contains("4G");
                        startVoiceTest(config);
                    } else {
                        ToastUtil.show(TracingActivity.this, "FTP测试");
                        FtpTestConfig config = (FtpTestConfig) object;
                        DebugLog.logError("FTP测试", config.toString());
                        startFtpTest(config);
                    }
                    DebugLog.logError("开始DT测试", "==========");
                    dialog.dismiss();
                    dtTesting = true;
                    dtTestText.setTextColor(Color.WHITE);
                    dtTestText.setBackgroundResource(R.drawable.shape_corner1);
                }
            });
            dialog.show();
        }
    }


    /**
     * 开始FTP下载
     *
     * @param remoteFileName 远程下载文件名
     * @param localDir       本地存放目录
     * @param localFileName  本地文件名
     */
    private void startFtpDownload(String remoteFileName, String localDir, String localFileName) {
        try {
            ftpClient.downloadFile(remoteFileName, localDir, localFileName, new FtpClient.DownloadListener() {
                @Override
                public void onProgress(String state, double progress, FtpClient.TransferProgress transferProgress, File localFile) {
                    switch (state) {
                        case "ftp连接成功":
                            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                            AppState.resultStatus = "FTP_CONNECT_SUCCESSS";
                            logWriter.appendLog();
                            break;
                        case "ftp连接失败":
                            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                            AppState.resultStatus = "FTP_CONNECT_FAI";
                            logWriter.appendLog();
                            break;
                        case "ftp文件正在下载":
                            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                            AppState.resultStatus = "FTP_DOWN_LOADING";
                            AppState.downloadSpeed = String.format("%.2f", transferProgress.getSpeed());
                            AppState.downloadBytes = String.valueOf(transferProgress.getBytes());
                            AppState.downloadElapsedTime = String.valueOf(transferProgress.getElapsedTime());
                            logWriter.appendLog();
                            break;
                        case "ftp文件下载成功":
                            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                            AppState.resultStatus = "FTP_DOWN_SUCCESS";
                            logWriter.appendLog();
                            break;
                        case "ftp文件下载失败":
                            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                            AppState.resultStatus = "FTP_DOWN_FAIL";
                            logWriter.appendLog();
                            break;
                        case "ftp断开连接":
                            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                            AppState.resultStatus = "FTP_DISCONNECT_SUCCESS";
                            logWriter.appendLog();
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            AppState.logTimestamp = TimeUtil.formatLogTimestamp();
            AppState.resultStatus = ex.getMessage();
            logWriter.appendLog();
            DebugLog.logError("ftp下载异常", ex.getMessage());
        }
    }

    /**
     * 开始FTP上传
     *
     * @param remoteFileName 上传的远程文件名
     * @param localDir       本地文件所在目录
     * @param localFileName  本地文件名
     */
    private void startFtpUpload(String remoteFileName, String localDir, String localFileName) {
        File localFile = new File(localDir + "/" + localFileName);
        if (localFile.exists()) {
            try {
                ftpClient.uploadFile(remoteFileName, localFile, new FtpClient.UploadListener() {
                    @Override
                    public void onProgress(String state, double progress, FtpClient.TransferProgress transferProgress, File localFile) {
                        switch (state) {
                            case "ftp连接成功":
                                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                                AppState.resultStatus = "FTP_CONNECT_SUCCESSS";
                                logWriter.appendLog();
                                break;
                            case "ftp连接失败":
                                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                                AppState.resultStatus = "FTP_CONNECT_FAI";
                                logWriter.appendLog();
                                break;
                            case "ftp文件正在上传":
                                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                                AppState.resultStatus = "FTP_UPLOAD_LOADING";
                                AppState.uploadSpeed = String.format("%.2f", transferProgress.getSpeed());
                                AppState.uploadBytes = String.valueOf(transferProgress.getBytes());
                                AppState.uploadElapsedTime = String.valueOf(transferProgress.getElapsedTime());
                                logWriter.appendLog();
                                break;
                            case "ftp文件上传成功":
                                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                                AppState.resultStatus = "FTP_UPLOAD_SUCCESS";
                                logWriter.appendLog();
                                break;
                            case "ftp文件上传失败":
                                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                                AppState.resultStatus = "FTP_UPLOAD_FAIL";
                                logWriter.appendLog();
                                break;
                            case "ftp断开连接":
                                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                                AppState.resultStatus = "FTP_DISCONNECT_SUCCESS";
                                logWriter.appendLog();
                                break;
                            default:
                                break;
                        }
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                AppState.resultStatus = ex.getMessage();
                logWriter.appendLog();
                DebugLog.logError("ftp上传异常", ex.getMessage());
            }
        } else {
            ToastUtil.show(this, "本地测试文件不存在");
        }
    }

    /**
     * 开始FTP测试
     *
     * @param config FTP测试配置项
     */
    private void startFtpTest(final FtpTestConfig config) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LocationRecord server = config.getFtpServer();
                ftpClient = new FtpClient(server.getHost(), server.getPort(), server.getUsername(), server.getPassword());
                String localFileName = "hltest_" + config.getFileSize() + ".rar";
                String remoteFileName = "/" + localFileName;
                String localDir = StorageUtil.init(TracingActivity.this).getDtTestDir();
                int testNum = config.getCycleNum();
                boolean downloadOnly = config.isDownload();
                // Downloads and uploads are called one after another on this single thread.
                for (int i = 0; i < testNum; i++) {
                    if (downloadOnly) {
                        startFtpDownload(remoteFileName, localDir, localFileName);
                    } else {
                        startFtpDownload(remoteFileName, localDir, localFileName);
                        startFtpUpload(remoteFileName, localDir, localFileName);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dtTesting = false;
                        dtTestText.setTextColor(Color.BLACK);
                        dtTestText.setBackgroundResource(R.drawable.shape_corner);
                        ToastUtil.show(TracingActivity.this, "FTP测试完成");
                    }
                });
            }
        });
    }

    /**
     * 开始语音测试
     *
     * @param config 语音测试配置项
     */
    private void startVoiceTest(final CellIdentity config) {
        PhoneMonitor.callCount = 0;
        scheduler = ThreadPools.newScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // PhoneMonitor.callCount is compared against config.getCycleNum(). Once it is no longer
                // below, the task resets the count, stops its own scheduler and clears the DT
                // state on the UI thread.
                if (PhoneMonitor.callCount < config.getCycleNum()) {
                    // Dial goes through the shared PhoneMonitor with logWriter, so call events
                    // land in the same CSV as the track.
                    PhoneMonitor.getInstance(telephonyManager, subscriptionId).dial(TracingActivity.this, config.getPhoneNum(), logWriter);
                    try {
                        // config.getCallTime() seconds is how long each call is held before hangUp.
                        // shutdownNow interrupts this sleep; the exception is swallowed and hangUp
                        // still runs.
                        Thread.sleep(config.getCallTime() * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    PhoneMonitor.getInstance(telephonyManager, subscriptionId).hangUp();
                } else {
                    PhoneMonitor.callCount = 0;
                    scheduler.shutdownNow();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dtTesting = false;
                            dtTestText.setTextColor(Color.BLACK);
                            dtTestText.setBackgroundResource(R.drawable.shape_corner);
                            ToastUtil.show(TracingActivity.this, "DT语音测试完成");
                        }
                    });
                }
            }
        }, 1, config.getCallInterval() + 5, TimeUnit.SECONDS);

    }

    /**
     * 切换图层选择框
     */
    private void toggleLayerPopup() {
        if (layerChooseIcon.isSelected()) {
            layerChooseIcon.setSelected(false);
            layerPopup.dismiss();
        } else {
            layerChooseIcon.setSelected(true);
            if (layerPopup == null) {
                createLayerPopup();
            }
            syncLayerCheckBoxes();
            layerPopup.showAsDropDown(layerChooseGroup, layerChooseGroup.getWidth() / 2, 0);
        }
    }

    /**
     * Filled in 2G, 3G, 4G order. syncLayerCheckBoxes relies on index i meaning generation i+2.
     */
    private List<CheckBox> layerCheckBoxes = new ArrayList<>();

    /**
     * Builds the layer popup once. Listeners are attached before the closing sync, so syncing
     * fires them for boxes whose state changes. onLayerChecked tolerates this because an already
     * selected type is not added again.
     */
    @NonNull
    private void createLayerPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.layerpop_layout, null);
        final CheckBox cb2G = (CheckBox) view.findViewById(R.id.rb_2G);
        final CheckBox cb3G = (CheckBox) view.findViewById(R.id.rb_3G);
        final CheckBox cb4G = (CheckBox) view.findViewById(R.id.rb_4G);
        layerCheckBoxes.add(cb2G);
        layerCheckBoxes.add(cb3G);
        layerCheckBoxes.add(cb4G);
        cb2G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // operatorName is set by syncLayerCheckBoxes before these boxes can be clicked.
                String type = operatorName + "2G";
                onLayerChecked(type, isChecked);
            }
        });

        cb3G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String type = operatorName + "3G";
                onLayerChecked(type, isChecked);
            }
        });
        cb4G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String type = operatorName + "4G";
                onLayerChecked(type, isChecked);
            }
        });
        // Switching RSRP/SINR also changes which track color list drawTrace uses. mapBounds is
        // cleared so the redraw is not skipped.
        cellRadioGroup = (RadioGroup) view.findViewById(R.id.rp_cell);
        cellRadioGroup.setVisibility(showCellRadio ? View.VISIBLE : View.GONE);
        cellRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_rsrp://RSRP
                        showRsrp = true;
                        updateLegend(rsrpLegendViews, "RSRP", AppConstants.legendRsrp);
                        break;
                    case R.id.rb_sinr://SINR
                        showRsrp = false;
                        updateLegend(rsrpLegendViews, "SINR", AppConstants.legendSinr);
                        break;
                }
                mapBounds = null;
                refreshOverlaysForList(mapHelper.baiduMap.getMapStatus().zoom, selectedTypes);
            }
        });
        // Width is half of the group's width, read at build time, after the group has been laid
        // out.
        layerPopup = new PopupWindow(view, layerChooseGroup.getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        layerPopup.setOutsideTouchable(false);
        syncLayerCheckBoxes();
    }

    /**
     * A newly checked type is drawn on top of the existing overlays. Unchecking clears the map and
     * redraws only the remaining types.
     */
    private void onLayerChecked(String type, boolean isChecked) {
        // A changed selection is drawn even where the map already shows cells.
        mapBounds = null;
        if (isChecked) {
            if (!selectedTypes.contains(type)) {
                selectedTypes.add(type);
                refreshOverlayForType(mapHelper.baiduMap.getMapStatus().zoom, type);
            }
        } else {
            selectedTypes.remove(type);
            refreshOverlaysForList(mapHelper.baiduMap.getMapStatus().zoom, selectedTypes);
        }
    }

    /**
     * Returns the first of three operator names found in networkLabel, checked in a fixed order,
     * or the unknown label.
     */
    private String getOperatorName() {
        String result = "";
        if (AppState.networkLabel.contains("移动")) {
            result = "移动";
        } else if (AppState.networkLabel.contains("联通")) {
            result = "联通";
        } else if (AppState.networkLabel.contains("电信")) {
            result = "电信";
        } else {
            result = "未知";
        }
        return result;
    }

    /**
     * 同步图层复选框
     */
    private void syncLayerCheckBoxes() {
        operatorName = getOperatorName();
        for (int i = 0; i < 3; i++) {
            CheckBox cb = layerCheckBoxes.get(i);
            String type = operatorName + (i + 2) + "G";
            if (selectedTypes.contains(type)) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        }
    }

    /**
     * Chart gesture and selection callbacks below only log, except gesture end.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        DebugLog.logError("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        DebugLog.logError("Gesture", "END, lastGesture: " + lastPerformedGesture);
        // Any gesture other than a single tap clears the chart highlight.
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
            lineChart.highlightValues(null);
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        DebugLog.logError("LongPress", "Chart longpressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        DebugLog.logError("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        DebugLog.logError("SingleTap", "Chart single-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        DebugLog.logError("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        DebugLog.logError("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        DebugLog.logError("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        DebugLog.logError("Entry selected", e.toString());
        DebugLog.logError("LOWHIGH", "low: " + lineChart.getLowestVisibleX() + ", high: " + lineChart.getHighestVisibleX());
        DebugLog.logError("MIN MAX", "xmin: " + lineChart.getXChartMin() + ", xmax: " + lineChart.getXChartMax() + ", ymin: " + lineChart.getYChartMin() + ", ymax: " + lineChart.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        DebugLog.logError("Nothing selected", "Nothing selected.");
    }

    /**
     * Pairs with saveData: resumed and the orientation listener are set here and undone there. It
     * also restarts telephony work, seeds the layer selection and loads the legends.
     */
    @Override
    public void refreshData() {
        resumed = true;
        com.umeng.analytics.MobclickAgent.onResume(this);
        // sensorListener comes from startLocation, which runs from initViews in onCreate. It is
        // unregistered again in saveData.
        sensorManager.registerListener(sensorListener, sensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        // Without a SIM, telephony info is not collected this time.
        if (!TelephonyUtil.hasSim(telephonyManager)) {
            ToastUtil.show(this, "请插入sim卡");
        } else {
            DebugLog.logError("resumeMethod", "从新获取TypeG");
            TelephonyUtil.collectInfo(telephonyManager);
        }
        // 系统信息页共用同一个PhoneMonitor并改掉了它的监听项，回到主界面时恢复
        telephonyManager.listen(dtTestHelper, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_CELL_LOCATION);
        //开启定时器
        if (!realtimeTaskRunning) {
            // The guard keeps a second RefreshTask from being queued. With interval 1, each tick
            // reposts itself 1000 ms later.
            startRealtimeTask(1);
        }
        // An empty selection is seeded with the current network label, unless that label is still
        // empty.
        if (selectedTypes.size() == 0) {
            if (!AppState.networkLabel.equals("")) {
                selectedTypes.add(AppState.networkLabel);
            }
            DebugLog.logError("tablelist", "===" + (selectedTypes.size() > 0 ? selectedTypes.get(0) : "为空"));
        }
        // Only the first call picks the legend panel: RSRP/SINR for a 4G label, RXLEV otherwise.
        // onReset handles later network changes.
        if (firstResume) {
            firstResume = false;
            if (AppState.networkLabel.contains("4G")) {
                legendLayout.setVisibility(View.VISIBLE);
                legendLayout2.setVisibility(View.GONE);
                showCellRadio = true;
            } else {
                legendLayout.setVisibility(View.GONE);
                legendLayout2.setVisibility(View.VISIBLE);
                showCellRadio = false;
            }

        }
        // Legends are loaded from the database once into static fields. indicatorNames 0, 1 and 2
        // map to RSRP, SINR and RXLEV.
        if (AppConstants.legendRsrp == null) {
            AppConstants.legendRsrp = database.findLegendByType(AppConstants.indicatorNames[0], Legend.class);
            AppConstants.legendSinr = database.findLegendByType(AppConstants.indicatorNames[1], Legend.class);
            AppConstants.legendRxlev = database.findLegendByType(AppConstants.indicatorNames[2], Legend.class);
        }
        if (showRsrp) {
            updateLegend(rsrpLegendViews, "RSRP", AppConstants.legendRsrp);
        } else {
            updateLegend(rsrpLegendViews, "SINR", AppConstants.legendSinr);
        }
        updateLegend(rxlevLegendViews, "RXLEV", AppConstants.legendRxlev);

    }

    @Override
    public void saveData() {
        resumed = false;
        com.umeng.analytics.MobclickAgent.onPause(this);
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Stops the telephony callbacks first so nothing reaches the map after it is released. It then
     * cancels both tasks, stops location, the upload service and any voice test, and clears the
     * cached track.
     */
    @Override
    public void releaseResources() {
        telephonyManager.listen(dataConnectionListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager.listen(dtTestHelper, PhoneStateListener.LISTEN_NONE);
        telephonyManager.listen(signalHelper, PhoneStateListener.LISTEN_NONE);

        cancelRealtimeTask();
        stopExcelWrite();
        locationClient.stop();
        locationHelper.stopLocation();
        recordTask = null;
        refreshTask = null;
        stopService(new Intent(this, UploadService.class));
        // The key is removed only when it is present and true.
        if (sharedPrefs.contains("is_trace_started")) {
            if (sharedPrefs.getBoolean("is_trace_started", true)) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.remove("is_trace_started");
                editor.apply();
            }
        }
        mapHelper.baiduMap.setMyLocationEnabled(false);
        MapIcons.recycleIcons();
        currentOverlay = null;
        mapHelper.release();
        mapHelper = null;
        messageHandler = null;
        layerPopup = null;
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        scheduler = null;
        TrackCache.clearAll();
        com.umeng.analytics.MobclickAgent.onKillProcess(this);
    }

    /**
     * Back hides the search panel first. While recording, exit is blocked. Otherwise a second
     * press within 2000 ms finishes: a press at t then at t+1500 exits, while t+2500 shows the
     * toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (searchFragment != null && searchFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
        } else {
            if (recording) {
                ToastUtil.show(this, "请先停止记录数据");
            } else {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtil.show(this, "再按一次退出程序");
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
        }

    }

    /**
     * mapBounds is still null here, so this first refresh always draws.
     */
    @Override
    public void onMapLoaded() {
        screenCornerStart = MapUtils.screenToLatLng(0, screenWidth, screenHeight, mapHelper.baiduMap);
        screenCornerEnd = MapUtils.screenToLatLng(1, screenWidth, screenHeight, mapHelper.baiduMap);
        // mapLoaded is set only after the corners exist. The callbacks that check it would
        // otherwise redraw with null corners. mapBounds stays null until cells are drawn.
        mapLoaded = true;
        // Places the scale control 5 px from the top-left corner.
        mapHelper.mapView.setScaleControlPosition(new Point(5, 5));
        refreshOverlaysForList(mapHelper.baiduMap.getMapStatus().zoom, selectedTypes);

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * Also called directly after recording stops and from the telephony callbacks to force a
     * redraw. If no current cell is cached yet, it is looked up on a pool thread, using tac/eci
     * for 4G labels and lac/cid otherwise.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        screenCornerStart = MapUtils.screenToLatLng(0, screenWidth, screenHeight, mapHelper.baiduMap);
        screenCornerEnd = MapUtils.screenToLatLng(1, screenWidth, screenHeight, mapHelper.baiduMap);
        refreshOverlaysForList(mapStatus.zoom, selectedTypes);
        if (AppState.currentCell == null) {
            ThreadPools.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (AppState.networkLabel.contains("4G")) {
                        AppState.currentCell = workDb.findCell(AppState.networkLabel, AppState.tac, AppState.eci);
                    } else {
                        AppState.currentCell = workDb.findCell(AppState.networkLabel, AppState.lac, AppState.cid);
                    }
                }
            });
        }
        // Re-shows the cell info window after the redraw if it was open.
        if (infoWindow != null && infoWindowShown) {
            mapHelper.baiduMap.showInfoWindow(infoWindow);
        }
    }

    /**
     * Any touch leaves follow mode, so panning is not pulled back to the device position.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        mapHelper.baiduMap.setMyLocationConfiguration(config);
    }

    /**
     * Draws the recorded track as one polyline with per-point colors, but only once TrackCache
     * holds more than two points. showRsrp picks the color list.
     */
    private void drawTrace() {
        if (TrackCache.points.size() > 2) {
            PolylineOptions pOptions = new PolylineOptions().width(10).colorsValues(showRsrp ? TrackCache
                    .primaryColors : TrackCache.secondaryColors).points(TrackCache.points);
            mapHelper.baiduMap.addOverlay(pOptions);
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * At zoom 16 or closer, nothing is redrawn if both screen corners still lie inside the last
     * drawn bounds. Otherwise the map is cleared, the bounds recorded, the HUD shown
     * (messageHandler dismisses it) and the track plus cells for all types drawn. Further out,
     * only the track is drawn. For example, a small pan at zoom 17 inside the bounds does nothing,
     * while zooming to 15 drops the cells.
     */
    private void refreshOverlaysForList(float zoom, List<String> types) {
        if (zoom >= 16f) {
            if (mapBounds != null && MapUtils.boundsContain(mapBounds, screenCornerStart) && MapUtils.boundsContain(mapBounds, screenCornerEnd)) {
                return;
            }
            mapHelper.baiduMap.clear();
            mapBounds = MapUtils.getMapBounds(mapHelper.baiduMap);
            if (!progressHud.isShowing()) {
                progressHud.show();
            }
            drawTrace();
            OverlayHelper.drawRoutes(types, workDb, MapUtils.coordsToStrings(screenCornerStart, screenCornerEnd), mapHelper.baiduMap,
                    messageHandler);
        } else {
            mapHelper.baiduMap.clear();
            mapBounds = null;
            drawTrace();
        }
        // Clearing removes the search marker as well, so it is added back after both branches.
        if (marker != null) {
            mapHelper.baiduMap.addOverlay(marker);
        }
    }

    /**
     * Same as refreshOverlaysForList, except that at zoom 16 or closer it does not clear, so one
     * type's cells are added over what is already drawn.
     */
    private void refreshOverlayForType(float zoom, String type) {
        if (zoom >= 16f) {
            if (mapBounds != null && MapUtils.boundsContain(mapBounds, screenCornerStart) && MapUtils.boundsContain(mapBounds, screenCornerEnd)) {
                return;
            }
            mapBounds = MapUtils.getMapBounds(mapHelper.baiduMap);
            if (!progressHud.isShowing()) {
                progressHud.show();
            }
            drawTrace();
            OverlayHelper.drawRoute(type, workDb, MapUtils.coordsToStrings(screenCornerStart, screenCornerEnd), mapHelper.baiduMap,
                    messageHandler);
        } else {
            mapHelper.baiduMap.clear();
            mapBounds = null;
            drawTrace();
            if (marker != null) {
                mapHelper.baiduMap.addOverlay(marker);
            }
        }
    }


    @Override
    public void onResult(String cellId, String areaCode) {
        // Before the map has loaded, the screen corners are not known, so only the cell query
        // runs. A new serving cell is marked by a full redraw.
        mapBounds = null;
        if (mapLoaded) {
            onMapStatusChangeFinish(mapHelper.baiduMap.getMapStatus());
        }
        // Lookup key depends on the label: tac/eci for 4G, lac/cid otherwise. The result is
        // written into the shared AppState.currentCell from the pool thread.
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (AppState.networkLabel.contains("4G")) {
                    AppState.currentCell = workDb.findCell(AppState.networkLabel, AppState.tac, AppState.eci);
                } else {
                    AppState.currentCell = workDb.findCell(AppState.networkLabel, AppState.lac, AppState.cid);
                }
            }
        });
    }

    /**
     * Same steps as onResult, for the other listener interface.
     */
    @Override
    public void onPair(String cellId, String areaCode) {
        mapBounds = null;
        if (mapLoaded) {
            onMapStatusChangeFinish(mapHelper.baiduMap.getMapStatus());
        }
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (AppState.networkLabel.contains("4G")) {
                    AppState.currentCell = workDb.findCell(AppState.networkLabel, AppState.tac, AppState.eci);
                } else {
                    AppState.currentCell = workDb.findCell(AppState.networkLabel, AppState.lac, AppState.cid);
                }
            }
        });
    }

    /**
     * Runs when the network changes. It closes the info window, switches legend and radio
     * visibility, rebuilds the layer selection, forces a redraw and looks up the serving cell
     * again.
     */
    @Override
    public void onReset() {
        infoWindowShown = false;
        if (AppState.networkLabel.contains("4G")) {
            showCellRadio = true;
            if (cellRadioGroup != null) {
                cellRadioGroup.setVisibility(View.VISIBLE);
            }
            legendLayout.setVisibility(View.VISIBLE);
        } else {
            if (cellRadioGroup != null) {
                cellRadioGroup.setVisibility(View.GONE);
            }
            legendLayout2.setVisibility(View.VISIBLE);
        }
        // A single entry is treated as automatic and replaced. For example, ["X4G"] becomes
        // ["X2G"] after a switch to "X2G", while ["X4G","X3G"] becomes ["X4G","X3G","X2G"]. An
        // unknown label is not added.
        if (selectedTypes.size() == 1) {
            selectedTypes.clear();
        }
        if (!AppState.networkLabel.contains("未知") && !selectedTypes.contains(AppState.networkLabel)) {
            selectedTypes.add(AppState.networkLabel);
        }
        if (layerPopup != null) {
            syncLayerCheckBoxes();
        }
        mapBounds = null;
        if (mapLoaded) {
            refreshOverlaysForList(mapHelper.baiduMap.getMapStatus().zoom, selectedTypes);
        }
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (AppState.networkLabel.contains("4G")) {
                    AppState.currentCell = workDb.findCell(AppState.networkLabel, AppState.tac, AppState.eci);
                } else {
                    AppState.currentCell = workDb.findCell(AppState.networkLabel, AppState.lac, AppState.cid);
                }
            }
        });
        // The popup is closed because its checkboxes may no longer match the operator.
        if (layerChooseIcon.isSelected()) {
            layerChooseIcon.setSelected(false);
            layerPopup.dismiss();
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * Polygons are only drawn at zoom 16 or closer, so clicks further out are ignored. The loop
     * does not stop at the first hit; with overlapping polygons each one starts a query, and the
     * last one hit stays selected.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (mapHelper.baiduMap.getMapStatus().zoom < 16) {
            return;
        }
        List<Overlay> overlays = OverlayHelper.getOverlays();
        if (overlays == null) {
            return;
        }
        SpatialRelationUtil spatialRelationUtil = new SpatialRelationUtil();
        for (int i = 0; i < overlays.size(); i++) {
            Polygon polygon;
            //覆盖物不是多边形时跳过
            try {
                // Non-polygon overlays, such as track lines, fail this cast and are skipped.
                polygon = (Polygon) overlays.get(i);
                if (polygon == null) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
            List<LatLng> pointlist = polygon.getPoints();

            if (spatialRelationUtil.isPolygonContainsPoint(pointlist, latLng)) {
                if (!progressHud.isShowing()) {
                    progressHud.show();
                }
                if (selectedPolygon != null) {
                    selectedPolygon.setFillColor(normalFillColor);
                }
                // OverlayHelper is expected to store these four keys in each polygon's extra info.
                // A missing int key reads as 0.
                Bundle bundle = polygon.getExtraInfo();
                int enodbId = bundle.getInt("enodeb_id");
                int cellId = bundle.getInt("cellid");
                normalFillColor = bundle.getInt("normal");
                int hightFillColor = bundle.getInt("highlight");
                selectedPolygon = polygon;
                polygon.setFillColor(hightFillColor);
                mapHelper.baiduMap.hideInfoWindow();
                infoWindowShown = false;
                popupLatLng = pointlist.get(0);
                showCellInfo(enodbId, cellId);
            }
        }
    }


    /**
     * Looks up the clicked cell on a pool thread and formats the popup text. For 4G the key is
     * enodebId*256+cellId, for example 123456*256+3 = 31604739, queried with an empty area code.
     * Other types pass enodebId and cellId as LAC and CI. Message 7 shows the text; message 0 only
     * closes the HUD.
     */
    private void showCellInfo(final int enodebId, final int cellId) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String type = selectedTypes.get(0);
                CellEntry entry = null;
                if (type.contains("4G")) {
                    int key = enodebId * 256 + cellId;
                    entry = workDb.findCell(type, "", String.valueOf(key));
                } else {
                    entry = workDb.findCell(type, String.valueOf(enodebId), String.valueOf(cellId));
                }

                if (entry != null) {
                    if (type.contains("4G")) {
                        CellDescriptor descriptor = CellBandConfig.findLteBand(entry.getEarfcn());
                        // Only the first comma-separated field of the band line is shown, or "--"
                        // if no LTE band matches the EARFCN.
                        String bandInfo = descriptor != null ? descriptor.formatLine(entry.getEarfcn()).split(",")[0] : "--";
                        cellInfoText = "小区名称:" + entry.getCellName() + "\nTAC:--;  ENODEB:"
                                + entry.getEnodeb() + ";  CI:" + entry.getCellId() + "\nEARFCN:" + entry.getEarfcn() + ";  PCI:"
                                + entry.getPci() + "\nBAND:" + bandInfo + ";  类型:" + entry.getFbType() + "\n站高:" + entry.getHeight()
                                + ";方向角:" + entry.getAzimuth() + ";下倾角:" + entry.getDowntilt();
                    } else {
                        String bandInfo = "";
                        for (ChannelInfo descriptor : CellBandConfig.filterGsmBands(entry.getEarfcn())) {
                            bandInfo += "/" + descriptor.describeChannel(entry.getEarfcn()).split(",")[0];
                        }
                        // Each loop pass prefixes "/", and substring(1) drops the leading slash;
                        // "--" when no band matches.
                        bandInfo = bandInfo.isEmpty() ? "--" : bandInfo.substring(1);
                        cellInfoText = "小区名称:" + entry.getCellName() + "\nLAC:"
                                + entry.getEnodeb() + ";  CI:" + entry.getCellId() + "\nBCCH:" + entry.getEarfcn() + ";  BSIC:"
                                + entry.getPci() + "\nBAND:" + bandInfo + ";  类型:" + entry.getFbType() + "\n站高:" + entry.getHeight()
                                + ";方向角:" + entry.getAzimuth() + ";下倾角:" + entry.getDowntilt();
                    }
                    // cellInfoText is written before the message is sent, so the main thread reads
                    // the finished text.
                    messageHandler.sendEmptyMessage(7);
                } else {
                    messageHandler.sendEmptyMessage(0);
                }
            }
        });

    }


    /**
     * Creates the popup view once, 60% of the screen width (for example 648 px on a 1080 px
     * screen). Clicking it hides the info window.
     */
    private TextView getPopupView() {
        if (popupTextView == null) {
            popupTextView = new TextView(this);
            popupTextView.setBackgroundResource(R.mipmap.popup);
            popupTextView.setWidth((int) (AppAplication.screenWidth * 0.6));
            popupTextView.setTextSize(12);
            popupTextView.getPaint().setFakeBoldText(true);
            popupTextView.setTextColor(Color.BLACK);
            popupTextView.setClickable(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                popupTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
        }
        popupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapHelper.baiduMap.hideInfoWindow();
                infoWindowShown = false;
            }
        });
        return popupTextView;
    }

    /**
     * Posts RecordTask at once, and the task then reposts every sampleRate seconds.
     * updateTraceButton reads recording, so callers set recording before calling this.
     */
    public void startExcelWrite(int sampleRate) {
        DebugLog.logError("TracingActivity", "开始写入Excel");
        updateTraceButton();
        recordTask = new RecordTask(sampleRate);
        recordHandler.post(recordTask);
        writingExcel = true;
    }

    /**
     * Only removes the pending RecordTask post; a new task object is built on the next start.
     */
    public void stopExcelWrite() {
        updateTraceButton();
        if (recordHandler != null && recordTask != null) {
            recordHandler.removeCallbacks(recordTask);
        }
        writingExcel = false;
    }

    /**
     * Refreshes the neighbor list and forces a full redraw. At zoom 16 or closer it then links
     * each listed cell site to the device: index 0 in translucent red, the rest in translucent
     * green. An entry that throws, for example one without cell coordinates, is skipped.
     */
    @Override
    public void onCellInfoReady(List<CellSignal> cellSignalList) {
        recordAdapter.setItems(cellSignalList);
        recordAdapter.notifyDataSetChanged();
        mapBounds = null;
        onMapStatusChangeFinish(mapHelper.baiduMap.getMapStatus());
        for (int index = 0; index < cellSignalList.size(); index++) {
            try {
                if (mapHelper.baiduMap.getMapStatus().zoom >= 16) {
                    List<LatLng> latLngs = new ArrayList<>();
                    latLngs.add(new LatLng(cellSignalList.get(index).getCell().getBdLat(), cellSignalList.get(index).getCell().getBdLon()));
                    latLngs.add(new LatLng(TransferStats.latitude, TransferStats.longitude));
                    PolylineOptions polyLineOption = new PolylineOptions().width(5).color(index == 0 ? 0xAAFF0000 : 0xAA00FF00).points(latLngs);
                    DebugLog.logError("添加线段", "=" + index);
                    mapHelper.baiduMap.addOverlay(polyLineOption);
                }
            } catch (Exception ex) {

            }
        }

    }


    /**
     * Delay is in seconds and is multiplied by 1000 on each repost.
     */
    private void startRealtimeTask(int secondsDelay) {
        DebugLog.logError("TarcingActivity", "实时任务");
        realtimeTaskRunning = true;
        refreshTask = new RefreshTask(secondsDelay);
        refreshHandler.post(refreshTask);
    }

    private void cancelRealtimeTask() {
        realtimeTaskRunning = false;
        if (refreshHandler != null && refreshTask != null) {
            refreshHandler.removeCallbacks(refreshTask);
        }
    }

    /**
     * A second location source. It stores six-decimal strings in NetworkUtils, for example
     * 31.2304166 becomes "31.230417". The trace and record checks read TransferStats instead.
     */
    public void initLocation() {
        locationHelper = new LocationHelper(this);
        locationHelper.requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                if (location != null) {
                    NetworkUtils.latitude = String.format("%.6f", location.getLatitude());
                    NetworkUtils.longitude = String.format("%.6f", location.getLongitude());
                }
            }
        });
    }

    /**
     * Enables the location layer and starts the Baidu location client: GPS on, bd09ll coordinates,
     * a fix every 5000 ms, with address. The listener also supplies the orientation sensor
     * listener that refreshData registers.
     */
    private void startLocation() {
        mapHelper.baiduMap.setMyLocationEnabled(true);
        MyLocationConfiguration config = new MyLocationConfiguration(locationMode, true, null);
        mapHelper.baiduMap.setMyLocationConfiguration(config);
        LocationClient location = new LocationClient(this.getApplicationContext());
        LocationUpdateListener listener = new LocationUpdateListener(this, location, mapHelper.baiduMap);
        sensorListener = listener.getSensorListener();
        location.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        location.setLocOption(option);
        location.start();
        locationClient = location;
    }

    /**
     * Public so other classes can register the overlay that opening search removes.
     */
    public void setCurrentOverlay(Overlay currentOverlay) {
        this.currentOverlay = currentOverlay;
    }

    public void setMarker(MarkerOptions marker) {
        this.marker = marker;
    }

    /**
     * Handles no messages; it only schedules RefreshTask.
     */
    private static class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Main-thread tick. It re-registers the cell-info listener, updates the chart, updates the
     * grid while resumed, and scans neighbors every third tick while the neighbor panel is
     * visible. It keeps reposting until cancelRealtimeTask removes it.
     */
    private class RefreshTask implements Runnable {
        private int interval = 0;

        private RefreshTask(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            // Unregistering and registering again asks for a new cell-info callback on each tick.
            telephonyManager.listen(signalHelper, PhoneStateListener.LISTEN_NONE);
            telephonyManager.listen(signalHelper, PhoneStateListener.LISTEN_CELL_INFO);
            chartHelper.updateChart();
            if (resumed) {
                gridHelper.showCellInfo();
            }
            // While the panel is hidden, the counter keeps rising, so a scan starts on the first
            // tick after the panel is shown.
            if (scanCounter >= 3 && areaLayout.getVisibility() == View.VISIBLE) {
                DebugLog.logError("TracingActivity", "扫描邻区");
                neighborCellHelper.collectCells();
                scanCounter = 0;
            }
            scanCounter++;
            refreshHandler.postDelayed(this, interval * 1000);
        }
    }

    /**
     * Handles no messages; it only schedules RecordTask.
     */
    private static class RecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * While recording, each tick writes one CSV row. With a location fix it also adds a point and
     * color to TrackCache and draws one colored segment from the last point. The task reposts even
     * when not recording, until stopExcelWrite removes it.
     */
    private class RecordTask implements Runnable {
        private int interval = 0;

        private RecordTask(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            if (recording) {
                // During a call, the row's result status is VOLTE on a 4G label and CSFB
                // otherwise.
                if (dtTestHelper.isInCall()) {
                    volteMode = AppState.networkLabel.contains("4G");
                    AppState.resultStatus = volteMode ? "VOLTE" : "CSFB";
                    dtTestHelper.setVolte(volteMode);
                }
                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                logWriter.appendLog();

                // Without a fix, the row is still written, but no point or segment is added.
                if (NetworkUtils.bothZero(TransferStats.latitude, TransferStats.longitude)) {
                    recordHandler.postDelayed(this, interval * 1000);
                    return;
                }
                // On the first fixed tick, the start point is also cached and the drawn segment
                // has zero length.
                if (previousLatLng == null) {
                    previousLatLng = new LatLng(TransferStats.latitude, TransferStats.longitude);
                    TrackCache.points.add(previousLatLng);
                }
                LatLng latLngNew = new LatLng(TransferStats.latitude, TransferStats.longitude);
                pathPoints.add(previousLatLng);
                pathPoints.add(latLngNew);

                TrackCache.points.add(latLngNew);
                recordSignalSample();
                // recordSignalSample has just appended this point's color, so lastColor returns
                // it.
                int color = TrackCache.lastColor(showRsrp);
                PolylineOptions pOptions = new PolylineOptions().width(10).color(color).points(pathPoints);
                mapHelper.baiduMap.addOverlay(pOptions);
                previousLatLng = latLngNew;
                pathPoints.clear();
            }
            recordHandler.postDelayed(this, interval * 1000);
        }
    }

    /**
     * Toggles the chart or grid panel and its arrow icon, then re-anchors the layer popup because
     * the layout moved.
     */
    private void toggleLegendPanel(View panel, ImageView icon) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            icon.setImageResource(R.mipmap.down);
        } else {
            panel.setVisibility(View.VISIBLE);
            icon.setImageResource(R.mipmap.up);
        }
        refreshLayerPopup();
    }

    /**
     * A showing popup is dismissed and shown again 100 ms later so it attaches to the group's new
     * position.
     */
    private void refreshLayerPopup() {
        if (layerPopup != null && layerPopup.isShowing()) {
            layerPopup.dismiss();
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layerPopup.showAsDropDown(layerChooseGroup, layerChooseGroup.getWidth() / 2, 0);
                }
            }, 100);
        }
    }

    /**
     * Switches between normal and satellite map types and changes the button icon to match.
     */
    private void toggleMapType() {
        if (mapNormal) {
            mapNormal = false;
            mapHelper.baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            mapChooseButton.setImageResource(R.mipmap.erith2);
        } else {
            mapNormal = true;
            mapHelper.baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            mapChooseButton.setImageResource(R.mipmap.erith1);
        }

    }

    /**
     * Reflects the recording flag on the trace button's label, text color and background.
     */
    private void updateTraceButton() {
        if (recording) {
            traceButton.setText("停止记录");
            traceButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            traceButton.setBackgroundResource(R.mipmap.bg_btn_sure);
        } else {
            traceButton.setText("开始记录");
            traceButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.layout_title, null));
            traceButton.setBackgroundResource(R.mipmap.bg_btn_cancel);
        }

    }

    /**
     * Cancel deletes the current log file, or with no writer (an unsaved file from a previous run)
     * the file at excelPath, then marks the data as handled. Confirm needs a non-empty name not
     * already in LogTable. It renames the stored file to logDir/name.csv and on success records
     * the new path and saves a LogTable entry.
     */
    private void showSaveDialog(String text) {
        renameDialog = new MessageDialog(this, R.layout.rename_layout, new int[]{R.id.dialog_cancel, R.id.dialog_sure});
        renameDialog.setListener(new MessageDialog.ButtonClickListener() {

            @Override
            public void onButtonClick(MessageDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.dialog_cancel:
                        if (logWriter != null) {
                            logWriter.deleteFile();
                        } else {
                            String excelPath = sharedPrefs.getString("excelPath", "未知");
                            if (!excelPath.equals("未知")) {
                                File f = new File(excelPath);
                                if (f.exists()) {
                                    f.delete();
                                }
                            }
                        }
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putBoolean("saveData", true);
                        editor.apply();
                        ToastUtil.show(TracingActivity.this, "放弃储存路测数据");
                        renameDialog.dismiss();
                        break;
                    case R.id.dialog_sure:
                        String fileName = ((EditText) renameDialog.findViewById(R.id.dialog_Edit)).getText().toString();
                        if (database.findLogTableByName(fileName, LogTable.class) == null) {
                            if (!fileName.equals("")) {
                                File newFile = new File(logDir + "/" + fileName + ".csv");
                                File oldFile = new File(sharedPrefs.getString("excelPath", "未知"));
                                DebugLog.logError("文件路径", oldFile + "==" + newFile);
                                try {
                                    if (oldFile.renameTo(newFile)) {
                                        SharedPreferences.Editor editor1 = sharedPrefs.edit();
                                        editor1.putString("endAddress", AppConstants.currentAddress);
                                        editor1.putString("excelPath", newFile.getPath());
                                        editor1.putBoolean("saveData", true);
                                        editor1.apply();
                                        // buildLogTable reads the values just applied;
                                        // SharedPreferences.apply updates the in-memory values at
                                        // once.
                                        LogTable logTable = buildLogTable(fileName);
                                        database.saveLogTable(logTable);
                                        renameDialog.dismiss();
                                        ToastUtil.show(TracingActivity.this, "保存成功");
                                    } else {
                                        ToastUtil.show(TracingActivity.this, "源文件损坏，保存失败");
                                        renameDialog.dismiss();
                                    }
                                } catch (RuntimeException ex) {
                                    DebugLog.logError("失败", ex.getMessage());
                                }
                            } else {
                                ToastUtil.show(TracingActivity.this, "请命名文件");
                            }
                        } else {
                            ToastUtil.show(TracingActivity.this, "存在同名文件");
                        }
                        break;
                }
            }
        });
        renameDialog.show();
        renameDialog.setMessage(text);

        EditText editText = (EditText) renameDialog.findViewById(R.id.dialog_Edit);
        // Proposed name is "LOG_" plus a formatted time. The user can change it before confirming.
        editText.setText("LOG_" + TimeUtil.formatFileName());
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Fills the log entry from preferences written by startRecording and the save dialog, as type
     * "road" and not yet uploaded.
     */
    private LogTable buildLogTable(String fileName) {
        LogTable table = new LogTable();
        table.setUserName(sharedPrefs.getString("username", "demo_user"));
        table.setName(fileName);
        table.setType("road");
        table.setStartTime(sharedPrefs.getString("startTime", ""));
        table.setStartAddress(sharedPrefs.getString("startAddress", ""));
        table.setEndAddress(sharedPrefs.getString("endAddress", ""));
        table.setFilePath(sharedPrefs.getString("excelPath", ""));
        table.setUpload(false);
        return table;
    }

    /**
     * Appends exactly one color to each TrackCache color list per call, so both lists stay in step
     * with the track points. Empty readings fall back to -140 for RSRP or RXLEV and -20 for SINR.
     * With useTenthDbmScale, a SINR of "125" becomes 12.5. Non-4G uses the RXLEV color in both
     * lists.
     */
    private void recordSignalSample() {
        boolean is4G = AppState.networkLabel.contains("4G");
        double primary = -140.0;
        if (is4G) {
            double rsrp = !AppState.rsrp.equals("") ? Double.parseDouble(AppState.rsrp) : primary;
            int primaryColor = NetworkUtils.colorForValue(AppConstants.legendRsrp, rsrp);
            TrackCache.primaryColors.add(primaryColor);
            double sinr;
            if (!AppState.sinr.equals("")) {
                sinr = Double.parseDouble(AppState.sinr);
                if (AppConstants.useTenthDbmScale) {
                    sinr /= 10;
                }
            } else {
                sinr = -20.0;
            }
            int secondaryColor = NetworkUtils.colorForValue(AppConstants.legendSinr, sinr);
            TrackCache.secondaryColors.add(secondaryColor);
        } else {
            double rxlev = !AppState.rxLev.equals("") ? Double.parseDouble(AppState.rxLev) : primary;
            int color = NetworkUtils.colorForValue(AppConstants.legendRxlev, rxlev);
            TrackCache.primaryColors.add(color);
            TrackCache.secondaryColors.add(color);
        }
    }
}
