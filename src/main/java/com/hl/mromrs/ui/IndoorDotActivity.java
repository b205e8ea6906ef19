/*
 * Runs an indoor signal walk test on a floor-plan image. The user loads a plan from the camera,
 * the gallery or the current view, marks points on it through a SignalPointOverlay, and a
 * SampleTask that reposts itself on the activity's handler queues a TestParams sample and appends
 * a CSV line on each tick while the shared recording flag is set. Queued samples are handed to the
 * overlay when the user reaches the next node (preset mode) or when the overlay reports an added
 * point (manual mode). Saving scales the overlay's points, renames the CSV into the log directory,
 * stores a LogTable through DbManager and writes the annotated plan as a JPEG. Going up or down a
 * floor saves if needed, then reloads the same plan with a fresh LogTable and a floor suffix on
 * the log name. Most steps share state through fields such as recording, pendingSamples,
 * pointIndex, logTable, logName and renameDialogShown, so the order of calls matters.
 */
package com.hl.mromrs.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.Legend;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.map.SignalPointOverlay;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.TestParams;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CellInfoView;
import com.hl.mromrs.util.CsvRecorder;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.HudFactory;
import com.hl.mromrs.util.NetworkUtils;
import com.hl.mromrs.util.StorageUtil;
import com.hl.mromrs.util.ThreadPools;
import com.hl.mromrs.util.TimeUtil;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.view.MessageDialog;
import com.kaopiz.kprogresshud.KProgressHUD;

import net.margaritov.preference.colorpicker.AlphaPatternDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Serves as the click listener for every button, including the photo sheet's buttons, and as the
 * overlay's listener for added points.
 */
public class IndoorDotActivity extends BaseActivity implements View.OnClickListener,
        SignalPointOverlay.PointAddedListener {

    /**
     * Request codes used by startActivityForResult and matched in onActivityResult.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final int REQUEST_PICK_PHOTO = 2;
    /**
     * Set by calcSampleSize to the inSampleSize used to decode the current floor plan, and later
     * passed to logWriter.scaleCoordinates with the overlay's points when a log is saved.
     */
    public int sampleSize = 1;
    private TextView floorText, rsrpText, warnText, upText, downText, nextNodeButton, pauseButton,
            startButton, spaceLine;
    private ImageView imageView, addPicView;
    private LinearLayout recordLayout, gridLayout;
    private Bitmap floorBitmap;
    private SignalPointOverlay floorPlanView;
    /**
     * Legend cells filled in initLegendViews from tv6 down to tv1, so index i here takes values[i]
     * and colors[i] of the Legend given to setLegend; both lists hold six views.
     */
    private List<TextView> rsrpLegendTexts = new ArrayList<>();
    private List<TextView> rxlevLegendTexts = new ArrayList<>();
    private CellInfoView cellInfoPanel;
    private TextView lteTitleGrid;
    private ImageView showGridIcon;
    private TextView placeholderText;

    /**
     * Number of preset nodes already reached in recordPoint; resetRecording sets it back to 0.
     */
    private int pointIndex = 0;
    /**
     * Created during activity construction on the main thread, so it uses the main looper and
     * SampleTask runs on the UI thread.
     */
    private SampleHandler handler = new SampleHandler();
    /**
     * The task most recently posted by startSampler; stopSampler removes only this one from the
     * handler.
     */
    private SampleTask sampleTask = null;
    /**
     * Samples gathered since they were last handed to the overlay; cleared when they are attached,
     * on pause and before a save.
     */
    private List<TestParams> pendingSamples = new ArrayList<>();

    /**
     * True means the path is drawn on the plan before testing and "next node" assigns samples to
     * it; false means manual marking. The choice is made in the dialog of startRecordingFlow and
     * reused once logName is set.
     */
    private boolean presetMode = true;
    /**
     * Gate read by SampleTask on every tick: only while it is true are samples queued and CSV
     * lines appended.
     */
    private boolean recording = false;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms
     * finishes the activity.
     */
    private long lastBackPressTime = 0;
    private String startTime;
    private CsvRecorder logWriter;
    private EditText nameEdit;
    private String logName;
    /**
     * True for the default image (tv_warn): the plan is shown FIT_CENTER and overlay touch is
     * disabled. False for a camera or gallery photo, shown with a MATRIX scale type.
     */
    private boolean fitImage = false;
    private MessageDialog renameDialog;
    /**
     * Set only after a successful save from the rename dialog and cleared by showFloorPlan. While
     * it is true, showSaveDialog just reports that the log is saved and saveLog skips straight to
     * the floor change.
     */
    private boolean renameDialogShown = false;
    /**
     * Floor offset relative to the first saved floor: "上楼" adds one and the down button subtracts
     * one. updateFloorAfterSave turns it into the name suffix.
     */
    private int floorSuffixIndex = 0;
    /**
     * Network label seen last; SampleTask compares it with AppState.networkLabel to detect a
     * network change and query the cell again.
     */
    private String networkType = "4G";
    private KProgressHUD loadingHud;
    private LogTable logTable;
    private DbManager logDb;
    private Dialog photoDialog;
    /**
     * Makes refreshData take the network baseline and set legend visibility only on its first
     * call.
     */
    private boolean needNetworkCheck = true;
    private LinearLayout legend1Layout, legend4gLayout;
    /**
     * imagePath is the current source or compressed image; imageDir receives Luban output and
     * default.jpg; logDir receives the renamed CSV and the annotated JPEG.
     */
    private String imagePath, logDir, imageDir;
    /**
     * Output URI handed to the camera app in takePhoto.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_dot);
        initViews();
        // Both directories stay null when external storage is not mounted.
        initDirectories();
    }

    /**
     * Binds the views and routes their clicks to onClick, then creates the loading HUD and takes
     * the DbManager instance before wiring the cell grid and the legends.
     */
    private void initViews() {
        ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
        ImageView moreIcon = (ImageView) findViewById(R.id.iv_more);
        placeholderText = (TextView) findViewById(R.id.placeholder_tv);
        addPicView = (ImageView) findViewById(R.id.add_pic);
        floorText = (TextView) findViewById(R.id.tv_floor);

        imageView = (ImageView) findViewById(R.id.imageview);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Checkered background behind the plan, sized from the screen width; on a 1080 px wide
        // screen the argument is 1080 / 12 = 90.
        imageView.setBackground(new AlphaPatternDrawable((int) (width * 1.0 / 12)));

        rsrpText = (TextView) findViewById(R.id.tv_rsrp);
        warnText = (TextView) findViewById(R.id.tv_warn);
        upText = (TextView) findViewById(R.id.tv_up);
        downText = (TextView) findViewById(R.id.tv_down);
        startButton = (TextView) findViewById(R.id.start_btn);

        recordLayout = (LinearLayout) findViewById(R.id.record_layout);
        pauseButton = (TextView) findViewById(R.id.record_btn1);
        nextNodeButton = (TextView) findViewById(R.id.record_btn2);
        spaceLine = (TextView) findViewById(R.id.space_line1);

        backIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        addPicView.setOnClickListener(this);
        warnText.setOnClickListener(this);
        upText.setOnClickListener(this);
        downText.setOnClickListener(this);
        rsrpText.setOnClickListener(this);

        startButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        nextNodeButton.setOnClickListener(this);

        // One HUD shared by both save paths: they show it before starting work and dismiss it when
        // done or refused.
        loadingHud = HudFactory.create(this, null);
        logDb = DbManager.getInstance();

        initGridViews();
        initLegendViews();
    }

    /**
     * Builds the collapsible cell-information panel; its header and arrow icon both toggle it in
     * onClick.
     */
    private void initGridViews() {
        lteTitleGrid = (TextView) findViewById(R.id.lte_title_grid);
        showGridIcon = (ImageView) findViewById(R.id.show_gridView);
        lteTitleGrid.setOnClickListener(this);
        showGridIcon.setOnClickListener(this);

        // The grid starts hidden with the down arrow, and onClick keeps the arrow matched to the
        // visibility.
        gridLayout = (LinearLayout) findViewById(R.id.gridview);
        gridLayout.setVisibility(View.GONE);
        showGridIcon.setImageResource(R.mipmap.down);

        // 小区信息
        TextView lteTitle = (TextView) findViewById(R.id.lte_title_grid);
        TextView nameText = (TextView) findViewById(R.id.tv_cellname);
        // 频段信息
        LinearLayout gridItem1Layout = (LinearLayout) findViewById(R.id.grid_item1);
        TextView idGrid = (TextView) findViewById(R.id.iv_id);
        TextView tacGrid = (TextView) findViewById(R.id.iv_tac);
        TextView earfcnGrid = (TextView) findViewById(R.id.iv_earfcn);

        LinearLayout gridItem2Layout = (LinearLayout) findViewById(R.id.grid_item2);
        TextView enodebGrid = (TextView) findViewById(R.id.iv_enodeb);
        TextView ciGrid = (TextView) findViewById(R.id.iv_ci);
        TextView pciGrid = (TextView) findViewById(R.id.iv_pci);

        LinearLayout gridItem3Layout = (LinearLayout) findViewById(R.id.grid_item3);

        TextView heightGrid = (TextView) findViewById(R.id.iv_height);
        TextView azimuthGrid = (TextView) findViewById(R.id.iv_azimuth);
        TextView downtiltGrid = (TextView) findViewById(R.id.iv_downtilt);

        LinearLayout gridItem4Layout = (LinearLayout) findViewById(R.id.grid_item4);

        TextView rsrpGrid = (TextView) findViewById(R.id.iv_rsrp);
        TextView rsrqGrid = (TextView) findViewById(R.id.iv_rsrq);
        TextView sinrGrid = (TextView) findViewById(R.id.iv_sinr);

        // Four row layouts and twelve value views, listed row by row in groups of three (ids,
        // cell, antenna, signal), so each layout lines up with its three values.
        List<LinearLayout> gridItemLayouts = new ArrayList<>();
        List<TextView> gridItemValues = new ArrayList<>();
        LinearLayout[] layouts = {gridItem1Layout, gridItem2Layout, gridItem3Layout,
                gridItem4Layout};
        TextView[] values = {idGrid, tacGrid, earfcnGrid, enodebGrid, ciGrid, pciGrid,
                heightGrid, azimuthGrid, downtiltGrid, rsrpGrid, rsrqGrid, sinrGrid};
        Collections.addAll(gridItemLayouts, layouts);
        Collections.addAll(gridItemValues, values);
        cellInfoPanel = new CellInfoView(lteTitle, nameText, gridItemLayouts, gridItemValues, true);
    }

    /**
     * Collects the two legend rows into lists in the same top-to-bottom order, so setLegend can
     * fill them by index.
     */
    private void initLegendViews() {
        legend4gLayout = (LinearLayout) findViewById(R.id.legend);
        legend1Layout = (LinearLayout) findViewById(R.id.legend1);
        // 图例相关
        int[] legendTextIds = {R.id.tv6, R.id.tv5, R.id.tv4, R.id.tv3, R.id.tv2, R.id.tv1};
        // Must have the same length as legendTextIds, because one loop index reads both arrays.
        int[] legendTextIds1 = {R.id.legend1_tv6, R.id.legend1_tv5, R.id.legend1_tv4,
                R.id.legend1_tv3, R.id.legend1_tv2, R.id.legend1_tv1};
        for (int i = 0; i < legendTextIds.length; i++) {
            TextView rsrpText = (TextView) findViewById(legendTextIds[i]);
            TextView rxlevText = (TextView) findViewById(legendTextIds1[i]);
            rsrpLegendTexts.add(rsrpText);
            rxlevLegendTexts.add(rxlevText);
        }
    }

    /**
     * Labels a legend row and colors its cells from a Legend. The Legend's value and color arrays
     * must hold at least as many entries as the list has views (six).
     */
    private void setLegend(List<TextView> legendTexts, String type, Legend legend) {
        // Only "RXLEV" targets the second row's label; "RSRP", "SINR" and any other type write the
        // first row's label, for example "SINR≥".
        TextView typeTextView = (TextView) findViewById(type.equals("RXLEV") ? R.id.legend1_type
                : R.id.tv_name);
        typeTextView.setText(type + "≥");
        // Cell i gets values[i] as text and colors[i] as background, so the arrays must be ordered
        // like the views, starting at tv6.
        for (int i = 0; i < legendTexts.size(); i++) {
            legendTexts.get(i).setText(legend.getValues()[i]);
            legendTexts.get(i).setBackgroundColor(legend.getColors()[i]);
        }
    }

    /**
     * Sets up the log and image folders under the indoor test directory, creating them when
     * external storage is mounted.
     */
    private void initDirectories() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String indoorPath = StorageUtil.init(this).getIndoorTestDir();
            logDir = indoorPath + "/log/";
            imageDir = indoorPath + "/img/";
            File logDirFile = new File(logDir);
            File imageDirFile = new File(imageDir);
            // Both are created if either is missing; mkdirs on a folder that already exists does
            // nothing.
            if (!logDirFile.exists() || !imageDirFile.exists()) {
                logDirFile.mkdirs();
                imageDirFile.mkdirs();
            }
        }
    }

    /**
     * Base-class hook. Each call rereads the sampling rate, posts a new SampleTask, and redraws
     * the legends from the current indicator.
     */
    @Override
    public void refreshData() {
        updateSampleInterval();
        startSampler(sampleInterval);

        // Only on the first call: the current label becomes the baseline for SampleTask's change
        // check. 4G shows the RSRP/SINR legend and its toggle; any other network shows only the
        // RXLEV legend.
        if (needNetworkCheck) {
            networkType = AppState.networkLabel;
            needNetworkCheck = false;
            // 判断当前网络是否4g,不是则隐藏指示灯切换按钮
            if (AppState.networkLabel.contains("4G")) {
                legend4gLayout.setVisibility(View.VISIBLE);
                rsrpText.setVisibility(View.VISIBLE);
                legend1Layout.setVisibility(View.GONE);
            } else {
                legend4gLayout.setVisibility(View.GONE);
                rsrpText.setVisibility(View.GONE);
                legend1Layout.setVisibility(View.VISIBLE);
            }
        }

        // 刷新图例
        if (rsrpText.getText().toString().equals("RSRP")) {
            setLegend(rsrpLegendTexts, "RSRP", AppConstants.legendRsrp);
        } else {
            setLegend(rsrpLegendTexts, "SINR", AppConstants.legendSinr);
        }
        setLegend(rxlevLegendTexts, "RXLEV", AppConstants.legendRxlev);
    }

    /**
     * Maps the stored indoor rate choice to seconds; an id outside the four cases leaves
     * sampleInterval unchanged. For example, rb_indoor3 gives 2.0 s, which SampleTask turns into a
     * 2000 ms delay.
     */
    private void updateSampleInterval() {
        int checkedId = SettingRateActivity.storedRateId(this, sharedPrefs, "rate2", R.id.rb_indoor1);
        switch (checkedId) {
        case R.id.rb_indoor1:
            sampleInterval = 0.5f;
            break;
        case R.id.rb_indoor2:
            sampleInterval = 1.0f;
            break;
        case R.id.rb_indoor3:
            sampleInterval = 2.0f;
            break;
        case R.id.rb_indoor4:
            sampleInterval = 3.0f;
            break;
        }
    }

    /**
     * Default used until updateSampleInterval runs; also the value for rb_indoor1.
     */
    private float sampleInterval = 0.5f; // 采样周期(秒)

    @Override
    public void saveData() {
        stopSampler();
	}

    @Override
    public void releaseResources() {
        stopSampler();
        photoDialog = null;
        if (floorBitmap != null) {
            floorBitmap.recycle();
        }
    }

    /**
     * The query runs on the pool thread and writes AppState.currentCell from there. The 4G branch
     * looks the cell up by tac/eci, the others by lac/cid.
     */
    public void queryCellInfo() {
        DebugLog.logError("fkdjfkdjfldjlfjd", "jjkdjfkldjfkldjfkljdklfjdl");
        // Same visibility rule as the first refreshData, applied again because the network
        // changed.
        if (AppState.networkLabel.contains("4G")) {
            legend4gLayout.setVisibility(View.VISIBLE);
            rsrpText.setVisibility(View.VISIBLE);
            legend1Layout.setVisibility(View.GONE);
        } else {
            legend4gLayout.setVisibility(View.GONE);
            rsrpText.setVisibility(View.GONE);
            legend1Layout.setVisibility(View.VISIBLE);
        }
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (AppState.networkLabel.contains("4G")) {
                    AppState.currentCell = workDb.findCell(AppState.networkLabel,
                            AppState.tac, AppState.eci);
                } else {
                    AppState.currentCell = workDb.findCell(AppState.networkLabel,
                            AppState.lac, AppState.cid);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        photoDialog.dismiss();
        switch (requestCode) {
        case REQUEST_TAKE_PHOTO:
            if (resultCode == RESULT_OK) {
                compressAndLoad();
            }
            break;
        case REQUEST_PICK_PHOTO:
            if (resultCode == RESULT_OK) {
                // From KitKat on, the picker can return DocumentsContract URIs, which need the
                // longer lookup in onPickedIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    onPickedIntent(data);
                } else {
                    onPickedIntentLegacy(data);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        if (floorPlanView == null) {
            this.finish();
        } else {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.show(this, "再按一次退出室分测试");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        case R.id.iv_more:
            ToastUtil.show(this, "更多功能正在开发...");
            break;
        // Photos are shown with a MATRIX scale type and the overlay accepts touch.
        case R.id.add_pic:
            fitImage = false;
            showPhotoChooser();
            break;
        case R.id.btn_cancel:
            photoDialog.dismiss();
            break;
        // A fresh LogTable must exist before the image is chosen, because compressAndLoad's
        // success callback writes the image path into it.
        case R.id.choosePhoto:
            newLogTable();
            pickPhoto();
            break;
        case R.id.takePhoto:
            newLogTable();
            takePhoto();
            break;
        // Uses what imageView currently shows as the plan, saved once as default.jpg, displayed to
        // fit the view with touch disabled on the overlay.
        case R.id.tv_warn:
            fitImage = true;
            newLogTable();
            saveDefaultImage();
            showFloorPlan();
            break;
        // One button, two roles. Labelled "上楼" (go up), it saves the log and moves one floor up.
        // Labelled "撤销" (undo), it removes the last preset point.
        case R.id.tv_up:
            // Floor changes reuse logName as the file name, so a name must already have been given
            // in the rename dialog.
            if (upText.getText().toString().equals("上楼")) {
                if (logName == null) {
                    ToastUtil.show(this, "请先保存LOG");
                } else {
                    saveLog(true);
                }
            } else {
                // Drops the last entry from the list getMarkedPoints returns and asks the overlay
                // to redraw it.
                List<PointF> tracePoints = floorPlanView.getMarkedPoints();
                if (tracePoints.size() > 0) {
                    tracePoints.remove(tracePoints.size() - 1);
                    floorPlanView.redraw();
                }
            }
            break;
        // Moves one floor down, with the same save-first rule as going up.
        case R.id.tv_down:
            if (logName == null) {
                ToastUtil.show(this, "请先保存LOG");
            } else {
                saveLog(false);
            }
            break;
        case R.id.tv_rsrp:
            toggleIndicator();
            break;
        case R.id.start_btn:
            startRecording();
            break;
        case R.id.record_btn1:
            pauseTest();
            break;
        case R.id.record_btn2:
            saveOrContinue();
            break;
        // The header and the arrow icon both toggle the cell grid; the arrow points up while the
        // grid is open.
        case R.id.lte_title_grid:
        case R.id.show_gridView:
            if (gridLayout.getVisibility() == View.VISIBLE) {
                gridLayout.setVisibility(View.GONE);
                showGridIcon.setImageResource(R.mipmap.down);
            } else {
                gridLayout.setVisibility(View.VISIBLE);
                showGridIcon.setImageResource(R.mipmap.up);
            }
        default:
            break;
        }
    }

    /**
     * Starts a new indoor log record for the current user (default "demoapp") at the current
     * address. It is called before each new image and after each floor change.
     */
    private void newLogTable() {
        logTable = new LogTable();
        logTable.setUserName(sharedPrefs.getString("username", "demoapp"));
        logTable.setType("indoor");
        logTable.setStartAddress(AppConstants.currentAddress);
    }

    /**
     * Puts the buttons back in the preset-mode layout and clears the marked points. It needs
     * floorPlanView to be set.
     */
    private void resetRecording() {
        startButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        nextNodeButton.setText("下一个节点");
        spaceLine.setVisibility(View.VISIBLE);
        nextNodeButton.setTextColor(Color.parseColor("#38B158"));
        recordLayout.setVisibility(View.INVISIBLE);
        floorPlanView.getMarkedPoints().clear();
        pointIndex = 0;
    }

    /**
     * Switches the first legend and the overlay's coloring between RSRP and SINR; any other label
     * text is left unchanged.
     */
    private void toggleIndicator() {
        String originText = rsrpText.getText().toString();
        switch (originText) {
        case "RSRP":
            rsrpText.setText("SINR");
            setLegend(rsrpLegendTexts, "SINR", AppConstants.legendSinr);
            break;
        case "SINR":
            rsrpText.setText("RSRP");
            setLegend(rsrpLegendTexts, "RSRP", AppConstants.legendRsrp);
            break;
        }
        if (floorPlanView != null) {
            floorPlanView.setColorMode(rsrpText.getText().toString());
        }
    }

    /**
     * Shows the bottom sheet offering gallery, camera or cancel; a new Dialog is built on each
     * call and its buttons go to onClick.
     */
    public void showPhotoChooser() {
        photoDialog = new Dialog(IndoorDotActivity.this, R.style.ActionSheetDialogStyle);
        View convertView = LayoutInflater.from(this).inflate(R.layout.bottom_dialog_layout, null);
        Button choosePhoto = (Button) convertView.findViewById(R.id.choosePhoto);
        Button takePhoto = (Button) convertView.findViewById(R.id.takePhoto);
        Button btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);

        choosePhoto.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        photoDialog.setContentView(convertView);
        Window window = photoDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 底部显示
        WindowManager.LayoutParams lp = window.getAttributes();
        // Raises the sheet 10 px above the bottom edge.
        lp.y = 10; // 与底部保持一段距离
        window.setAttributes(lp);
        photoDialog.show();
    }

    /**
     * Has the camera write a full-size JPEG to a timestamped file in the external cache. imagePath
     * points at that file, so REQUEST_TAKE_PHOTO's result only needs compressAndLoad.
     */
    private void takePhoto() {
        startTime = NetworkUtils.formatChineseDateTime(System.currentTimeMillis());
        String imageName = "LOG_" + startTime + ".jpg";
        File outputImage = new File(getExternalCacheDir(), imageName);
        imagePath = outputImage.getPath();
        try {
            // Starts from an empty file with that name; an IOException is only printed.
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // From Android N on, file URIs cannot be passed to another app, so a FileProvider content
        // URI is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this,
                    "com.hl.mromrs.networkoptimize.fileprovider", outputImage);
        } else {
            photoUri = Uri.fromFile(outputImage);
        }
        // 启动相机程序
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * Lets the user pick any image; the result is resolved to a file path in onActivityResult.
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /**
     * 当选择的是文件Uri时
     *
     * @param data
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void onPickedIntent(Intent data) {
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Media document ids look like "image:42"; the part after the colon becomes the
            // selection "_id=42" against external images.
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // 解析出数字格式的id
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = queryImagePath(contentUri, null);
            }
        } else {// 如果是content类型的Uri
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // 获取数据
                imagePath = queryImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // 如果是file类型的Uri,直接获取图片对应的路径
                imagePath = uri.getPath();
            }
        }
        onImageSelected();
    }

    /**
     * 当调用API 18以下调用本方法
     *
     * @param data
     */
    private void onPickedIntentLegacy(Intent data) {
        imagePath = queryImagePath(data.getData(), null);
        onImageSelected();
    }

    /**
     * Returns the DATA column of the first row the query returns, or null when the provider
     * returns no cursor or no rows; the cursor is closed in both cases.
     */
    private String queryImagePath(Uri uri, String selection) {
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 when the provider has no DATA column.
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Continues only with a resolved path; a null path just shows a toast and leaves the current
     * plan as it is.
     */
    private void onImageSelected() {
        if (imagePath != null) {
            compressAndLoad();
        } else {
            ToastUtil.show(this, "图片路径可能不存在");
        }
    }

    private void compressAndLoad() {
        // Compresses imagePath into imageDir, leaving files of 100 KB or less uncompressed; the
        // result replaces imagePath and is saved on logTable.
        Luban.with(this).load(imagePath)
                .ignoreBy(100)
                .setTargetDir(imageDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        imagePath = file.getPath();
                        logTable.setImagePath(imagePath);
                        // showFloorPlan touches views, so it is posted to the UI thread from the
                        // compression callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFloorPlan();
                            }
                        });
                    }

                    // On a compression error it only logs, and no plan is loaded.
                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        DebugLog.logError("Luban压缩出错", e.getMessage());
                    }
                }).launch();
    }

    /**
     * Decodes the record's image to about the view's size and shows it as the plan; a decode that
     * leaves floorBitmap null shows a toast and the add-picture button again.
     */
    private void showFloorPlan() {
        loadFloorImage(logTable.getImagePath(), imageView.getWidth(), imageView.getHeight());
        if (floorBitmap != null) {
            setFloorBitmap(floorBitmap);
            warnText.setVisibility(View.GONE);
        } else {
            ToastUtil.show(this, "背景图片加载失败");
            addPicView.setVisibility(View.VISIBLE);
        }
        // A newly shown plan counts as not yet saved, so the next save request opens the rename
        // dialog again.
        renameDialogShown = false;
    }

    /**
     * Shows the bitmap and attaches a new overlay to it, replacing any earlier overlay. The legend
     * and the overlay's color mode are synced to the current indicator, and then the recording
     * flow starts.
     */
    private void setFloorBitmap(Bitmap bitmap) {
        if (fitImage) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        imageView.setImageBitmap(bitmap);
        // The overlay now owns touch handling on imageView (set below), and its marked points
        // begin empty.
        floorPlanView = new SignalPointOverlay(this, imageView, bitmap);
        // The fitted default image takes no touches.
        floorPlanView.setTouchDisabled(fitImage);
        String colorMode = rsrpText.getText().toString();
        setLegend(rsrpLegendTexts, colorMode, colorMode.equals("RSRP") ? AppConstants.legendRsrp
                : AppConstants.legendSinr);
        floorPlanView.setColorMode(colorMode);
        imageView.setOnTouchListener(floorPlanView);
        placeholderText.setVisibility(View.INVISIBLE);
        addPicView.setVisibility(View.INVISIBLE);
        startButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_btn));
        // Asks for the marking mode, or reuses the earlier mode once a log name exists.
        startRecordingFlow();
    }

    /**
     * Makes default.jpg in imageDir the record's image. An existing file is reused as it is;
     * otherwise the view's current drawing is captured and written once as JPEG at quality 100.
     */
    private void saveDefaultImage() {
        String filepath = imageDir;
        String filename = "default.jpg";

        FileOutputStream out = null;
        File f = new File(filepath, filename);
        // A file already present is never overwritten, so the first capture stays the default from
        // then on.
        if (f.exists()) {
            imagePath = f.getPath();
            logTable.setImagePath(imagePath);
        } else {
            try {
                out = new FileOutputStream(f);
                // The drawing cache is enabled only long enough to copy it into a mutable
                // ARGB_8888 bitmap.
                imageView.setDrawingCacheEnabled(true);
                Bitmap bmp = imageView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);// 获得当前imageview上的图片
                imageView.setDrawingCacheEnabled(false);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            imagePath = f.getPath();
            logTable.setImagePath(imagePath);
        }
    }

    /**
     * Gets the plan ready for marking. In preset mode the user draws points first and presses
     * start. In manual mode logging starts at once: the record layout shows only "保存记录" (save
     * record) and a new CsvRecorder with a start time is created immediately.
     */
    private void startRecordingFlow() {
        // After the first save, the chosen mode is reused without asking again.
        if (logName != null) {
            if (presetMode) {
                upText.setText("撤销");
                upText.setVisibility(View.VISIBLE);
                downText.setVisibility(View.GONE);
            } else {
                upText.setText("上楼");
                upText.setVisibility(View.VISIBLE);
                downText.setVisibility(View.VISIBLE);
                floorPlanView.setAutoPoint(false);
                startButton.setVisibility(View.INVISIBLE);
                recordLayout.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                nextNodeButton.setText("保存记录");
                // This local name only names the new CSV file; the logName field is left unchanged
                // until a save.
                String logName = "LOG_" + TimeUtil.formatFileName();
                logWriter = new CsvRecorder(this, logName, CsvRecorder.TestType.indoorTest);
                startTime = NetworkUtils.formatChineseDateTime(System.currentTimeMillis());
                logTable.setStartTime(startTime);
            }
        } else {
            // First plan only: a dialog explains the two modes and warns to keep the app in the
            // foreground; each button applies one mode.
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage(
                            "默认选择预设打点方式\n<注意>在室分测试过程中，请保持APP运行在前台，如需切换到后台，建议不要超过1分钟，否则log中的小区数据会出现异常。")
                    .setNegativeButton("预设打点", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presetMode = true;
                            upText.setText("撤销");
                            upText.setVisibility(View.VISIBLE);
                            downText.setVisibility(View.GONE);
                            ToastUtil.show(IndoorDotActivity.this, "预设打点");
                        }
                    })
                    .setNeutralButton("手动打点", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presetMode = false;
                            upText.setText("上楼");
                            upText.setVisibility(View.VISIBLE);
                            downText.setVisibility(View.VISIBLE);
                            floorPlanView.setAutoPoint(false);
                            startButton.setVisibility(View.INVISIBLE);
                            recordLayout.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.GONE);
                            nextNodeButton.setText("保存记录");
                            String logName = "LOG_" + TimeUtil.formatFileName();
                            logWriter = new CsvRecorder(IndoorDotActivity.this, logName,
                                    CsvRecorder.TestType.indoorTest);
                            startTime = NetworkUtils.formatChineseDateTime(System
                                    .currentTimeMillis());
                            logTable.setStartTime(startTime);
                            ToastUtil.show(IndoorDotActivity.this, "手动打点");
                        }
                    }).show();
        }
    }

    /**
     * Decodes a file into floorBitmap, downsampled toward reqWidth by reqHeight. On any exception
     * the error is logged and floorBitmap keeps its previous value.
     */
    public void loadFloorImage(String filePath, int reqWidth, int reqHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only outWidth and outHeight, with no pixels, so the sample size
            // can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // calcSampleSize also stores the chosen value in sampleSize for scaling coordinates at
            // save time.
            options.inSampleSize = calcSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            // A mutable ARGB_8888 copy is kept as floorBitmap and passed to the overlay.
            floorBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            DebugLog.logError("图片压缩出错", e.getMessage());
        }
    }

    /**
     * Returns the largest power of two that keeps half the image above the requested size in both
     * dimensions. For a 4000×3000 image and a 1000×750 view, halves are 2000×1500; 2000/1 > 1000
     * and 1500/1 > 750 gives 2, then 2000/2 = 1000 is not > 1000, so 2 is used and 2000×1500 is
     * decoded.
     */
    private int calcSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Images already within the requested size keep 1. If reqWidth or reqHeight is 0 (view not
        // laid out yet), the loop keeps doubling until half of one side, divided by the sample
        // size, drops to 0.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        // Kept for saving, where the same value is passed to scaleCoordinates.
        sampleSize = inSampleSize;
        DebugLog.logError("图片缩放比例", "==" + sampleSize);
        return inSampleSize;
    }

    /**
     * Starts preset-mode recording: at least one point must be marked on a loaded plan. The
     * overlay becomes view-only, sampling is enabled, and a new CsvRecorder with its start time is
     * created.
     */
    private void startRecording() {
        if (floorPlanView != null) {
            int pointCount = floorPlanView.getMarkedCount();
            // With no marked points there is no path to assign samples to, so it only shows a
            // toast.
            if (pointCount > 0) {
                recording = true;
                startButton.setVisibility(View.INVISIBLE);
                recordLayout.setVisibility(View.VISIBLE);
                upText.setVisibility(View.GONE);
                // Locks the drawn path so taps during the walk do not change it.
                floorPlanView.setViewOnly(true);

                String logName = "LOG_" + TimeUtil.formatFileName();
                logWriter = new CsvRecorder(this, logName, CsvRecorder.TestType.indoorTest);
                startTime = NetworkUtils.formatChineseDateTime(System.currentTimeMillis());
                logTable.setStartTime(startTime);
            } else {
                ToastUtil.show(this, "请在图片上预设测试轨迹");
            }
        } else {
            ToastUtil.showLong(this, "请先导入平面图");
        }
    }

    /**
     * Stops sampling and discards samples not yet assigned. The next "继续测试" (continue test) press
     * goes through recordPoint's not-recording branch, which resumes without moving to the next
     * node.
     */
    private void pauseTest() {
        recording = false;
        pendingSamples.clear();
        nextNodeButton.setText("继续测试");
    }

    /**
     * Preset mode walks through the nodes. Manual mode stops sampling, drops unassigned samples
     * and opens the save dialog.
     */
    private void saveOrContinue() {
        if (presetMode) {
            recordPoint();
        } else {
            recording = false;
            pendingSamples.clear();
            showSaveDialog("保存记录");
            // 把文字颜色变成白色
            nextNodeButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Handles "next node" in preset mode. pointIndex is raised first and lowered again when
     * nothing is assigned. With 3 marked points: press 1 gives index 1 and assigns samples to it;
     * press 2 gives index 2 = count − 1, assigns them and switches to "保存记录"; press 3 gives index
     * 3, not less than 3, and opens the save dialog.
     */
    private void recordPoint() {
        int pointCount = floorPlanView.getMarkedCount();
        ++pointIndex;
        // A single point has no path. The first press attaches samples at index 0 (more than one
        // sample is needed) and switches to the save state; the next press saves.
        if (pointCount == 1) {
            if (pointIndex == 1) {
                // With one sample or none, the press is undone: the index goes back and a toast
                // says no data was collected yet.
                if (pendingSamples.size() > 1) {
                    floorPlanView.addPoints(pendingSamples, 0);
                    pendingSamples.clear();
                } else {
                    --pointIndex;
                    ToastUtil.show(this, "还没有采集到Rsrp的数据");
                }
                nextNodeButton.setText("保存记录");
                pauseButton.setVisibility(View.GONE);
                spaceLine.setVisibility(View.GONE);
                recording = false;
                upText.setText("上楼");
                upText.setVisibility(View.VISIBLE);
                downText.setVisibility(View.VISIBLE);
                pendingSamples.clear();
            } else {
                showSaveDialog("保存记录");
                // 把文字颜色变成白色
                nextNodeButton.setTextColor(Color.parseColor("#ffffff"));
            }
        } else if (pointIndex < pointCount) {
            // While recording, the queued samples go to node pointIndex. After a pause, this press
            // only resumes sampling and takes back the index step.
            if (recording) {
                if (pendingSamples.size() > 0) {
                    floorPlanView.addPoints(pendingSamples, pointIndex);
                    pendingSamples.clear();
                } else {
                    --pointIndex;
                    ToastUtil.show(this, "还没有采集到Rsrp的数据");
                }
            } else {
                recording = true;
                nextNodeButton.setText("下一个节点");
                --pointIndex;
            }
            // Reaching the last node ends sampling and shows the save and floor buttons in place
            // of pause.
            if (pointIndex == pointCount - 1) {
                nextNodeButton.setText("保存记录");
                pauseButton.setVisibility(View.GONE);
                findViewById(R.id.space_line1).setVisibility(View.GONE);
                recording = false;
                upText.setText("上楼");
                upText.setVisibility(View.VISIBLE);
                downText.setVisibility(View.VISIBLE);
                pendingSamples.clear();
            }
        } else {
            // All nodes are done, so the press saves.
            showSaveDialog("保存记录");
            // 把文字颜色变成白色
            nextNodeButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Hands every queued sample to the overlay, then empties the queue so none is attached twice.
     */
    private void flushSamples() {
        floorPlanView.addSignals(pendingSamples);
        pendingSamples.clear();
    }

    @Override
    public void onPointAdded() {
        recording = true;
        flushSamples();
    }

    /**
     * Runs the first tick at once; each SampleTask then reposts itself after its own interval.
     */
    private void startSampler(float secondInterval) {
        sampleTask = new SampleTask(secondInterval);
        handler.post(sampleTask);
    }

    /**
     * Removes only the task stored in sampleTask; a tick that is already running still reposts
     * itself.
     */
    private void stopSampler() {
        if (handler != null && sampleTask != null) {
            handler.removeCallbacks(sampleTask);
        }
    }

    /**
     * Once this floor plan's log is saved, later requests only report that it is already saved;
     * showFloorPlan clears the flag.
     */
    private void showSaveDialog(String message) {
        // Reported for both save buttons until a new plan is shown.
        if (renameDialogShown) {
            ToastUtil.show(IndoorDotActivity.this, "日志已保存");
            return;
        }
        renameDialog = new MessageDialog(this, R.layout.rename_layout, new int[] {
                R.id.dialog_cancel, R.id.dialog_sure });
        renameDialog.setListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(MessageDialog dialog, View view) {
                switch (view.getId()) {
                // Cancel discards the CSV written so far; renameDialogShown stays false, so a
                // later save opens this dialog again.
                case R.id.dialog_cancel:
                    if (logWriter != null) {
                        // 删除文件
                        logWriter.deleteFile();
                    } else {
                        String path = logWriter.getFilePath();
                        if (!path.equals("未知")) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    ToastUtil.show(IndoorDotActivity.this, "放弃储存路测数据");
                    renameDialog.dismiss();
                    break;
                // Confirm validates the typed name, then saves under it. An empty name or one
                // taken by another log type only dismisses the HUD and leaves the dialog open for
                // another try.
                case R.id.dialog_sure:
                    // 保存过程中显示加载框
                    if (!loadingHud.isShowing()) {
                        DebugLog.logError("dialog", "出现");
                        loadingHud.show();
                    }
                    // The name becomes both the CSV file name in logDir and the record name.
                    final String name = nameEdit.getText().toString();
                    if (!"".equals(name)) {
                        final File renamedFile = new File(logDir + name + ".csv");
                        DebugLog.logError("文件路径", logWriter.getFilePath() + "==" + renamedFile);
                        // A new name creates a record. An existing indoor name is overwritten,
                        // with its uploaded and checked flags reset. A name already used by a log
                        // of another type is refused.
                        LogTable table = logDb.findLogTableByName(name, LogTable.class);
                        if (table == null) {
                            ThreadPools.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The point scaling runs on a pool thread. The rename,
                                    // database write and image save are posted to the UI thread
                                    // and run only after scaling has returned, so they work on the
                                    // finished file.
                                    List<PointF> points = floorPlanView.getPoints();
                                    logWriter.scaleCoordinates(points, sampleSize);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only a successful rename records the name. It sets
                                            // logName for the floor buttons and renameDialogShown
                                            // so that later save requests are short-circuited.
                                            if (logWriter.renameFile(renamedFile)) {
                                                logTable.setName(name);
                                                logTable.setFilePath(renamedFile.getPath());
                                                logDb.saveLogTable(logTable);
                                                saveFloorImage(name);
                                                ToastUtil.showLong(IndoorDotActivity.this,
                                                        "保存到:" + Environment.getExternalStorageDirectory()
                                                                + "/DemoApp/IndoorTest/目录文件夹下");
                                                logName = name;
                                                renameDialogShown = true;
                                            } else {
                                                ToastUtil.show(IndoorDotActivity.this, "源文件损坏，保存失败");
                                            }
                                            renameDialog.dismiss();
                                            loadingHud.dismiss();
                                            DebugLog.logError("dialog", "消失");
                                        }
                                    });
                                }
                            });
                        } else if (table.getType().equals("indoor")) {
                            // Same flow, but the existing indoor record is overwritten in place
                            // through renameLogTable with an unchanged name.
                            ThreadPools.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    List<PointF> points = floorPlanView.getPoints();
                                    logWriter.scaleCoordinates(points, sampleSize);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (logWriter.renameFile(renamedFile)) {
                                                logTable.setName(name);
                                                logTable.setFilePath(renamedFile.getPath());
                                                logTable.setUpload(false);
                                                logTable.setToDefault("isUpload");
                                                logTable.setChecked(false);
                                                logTable.setToDefault("isChecked");
                                                logDb.renameLogTable(name, name, logTable);
                                                saveFloorImage(name);
                                                ToastUtil.showLong(IndoorDotActivity.this, "日志:" + name
                                                        + " 已保存");
                                                logName = name;
                                                renameDialogShown = true;
                                            } else {
                                                ToastUtil.show(IndoorDotActivity.this, "源文件损坏，保存失败");
                                            }
                                            renameDialog.dismiss();
                                            loadingHud.dismiss();
                                        }
                                    });
                                }
                            });
                        } else {
                            // The name belongs to a log of another type, so nothing is written.
                            loadingHud.dismiss();
                            ToastUtil.show(IndoorDotActivity.this, "存在同名文件");
                        }
                    } else {
                        loadingHud.dismiss();
                        ToastUtil.show(IndoorDotActivity.this, "文件不能为空");
                    }
                    break;
                }
            }
        });
        // The edit field is looked up after show() and filled with the last saved name, or with a
        // new timestamped "LOG_" name for the first save.
        renameDialog.show();
        renameDialog.setMessage(message);
        nameEdit = (EditText) renameDialog.findViewById(R.id.dialog_Edit);
        if (logName != null) {
            nameEdit.setText(logName);
        } else {
            nameEdit.setText("LOG_" + TimeUtil.formatFileName());
        }

        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
    }

    /**
     * Saves under the current logName without asking, then changes floor; the callers only reach
     * it once logName is set. The record-creation rules are the same as in the rename dialog.
     */
    private void saveLog(final boolean goUp) {
        if (renameDialogShown) { // 保存过，直接切换楼层
            updateFloorAfterSave(goUp);
        } else { // 没保存过，保存取点记录文件+图片
            // 保存过程中显示加载框
            if (!loadingHud.isShowing()) {
                loadingHud.show();
            }
            // Captured in a final local so the posted runnables use this name even though
            // updateFloorAfterSave later rewrites logName with a floor suffix.
            final String name = logName;
            final File renamedFile = new File(logDir + name + ".csv");
            DebugLog.logError("文件路径", logWriter.getFilePath() + "==" + renamedFile);
            // A missing record is created, an indoor record is overwritten with its flags reset,
            // and any other type is refused with the HUD dismissed.
            LogTable table = logDb.findLogTableByName(name, LogTable.class);
            if (table == null) {
                ThreadPools.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<PointF> points = floorPlanView.getPoints();
                        logWriter.scaleCoordinates(points, sampleSize);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (logWriter.renameFile(renamedFile)) {
                                    logTable.setName(name);
                                    logTable.setFilePath(renamedFile.getPath());
                                    logDb.saveLogTable(logTable);
                                    saveFloorImage(name);
                                    updateFloorAfterSave(goUp);
                                    ToastUtil.showLong(IndoorDotActivity.this, "日志:" + name
                                            + " 已保存");
                                } else {
                                    ToastUtil.show(IndoorDotActivity.this, "源文件损坏，保存失败");
                                }
                                loadingHud.dismiss();
                            }
                        });
                    }
                });
            } else if (table.getType().equals("indoor")) {
                ThreadPools.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<PointF> points = floorPlanView.getPoints();
                        logWriter.scaleCoordinates(points, sampleSize);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (logWriter.renameFile(renamedFile)) {
                                    logTable.setName(name);
                                    logTable.setFilePath(renamedFile.getPath());
                                    logTable.setUpload(false);
                                    logTable.setToDefault("isUpload");
                                    logTable.setChecked(false);
                                    logTable.setToDefault("isChecked");
                                    logDb.renameLogTable(name, name, logTable);
                                    saveFloorImage(name);
                                    updateFloorAfterSave(goUp);
                                    ToastUtil.showLong(IndoorDotActivity.this, "日志:" + name
                                            + " 已保存");
                                } else {
                                    ToastUtil.show(IndoorDotActivity.this, "源文件损坏，保存失败");
                                }
                                loadingHud.dismiss();
                            }
                        });
                    }
                });
            } else {
                loadingHud.dismiss();
                ToastUtil.show(IndoorDotActivity.this, "存在同名文件");
            }
        }
    }

    /**
     * Starts the next floor on the same plan: the marks and buttons are reset, a new record keeps
     * the image path, and the image is reloaded, which builds a new overlay and starts the
     * recording flow again, including a new CSV in manual mode. The floor offset then goes into
     * logName.
     */
    private void updateFloorAfterSave(boolean goUp) {
        // Must run before showFloorPlan replaces floorPlanView, because it clears the old
        // overlay's points.
        resetRecording();
        newLogTable();
        logTable.setImagePath(imagePath);
        // Clears the old image before showFloorPlan decodes and sets the plan again.
        imageView.setImageDrawable(null);
        showFloorPlan();
        if (goUp) {
            floorSuffixIndex++;
            // Anything from the first "(" on counts as the old suffix. With base "B1": up from 0
            // gives "B1(+1)", up again "B1(+2)", down from 0 gives "B1(-1)" (the minus comes from
            // the number), and an offset of 0 leaves "B1".
            logName = logName.split("\\(")[0];
            if (floorSuffixIndex != 0) {
                logName = logName + (floorSuffixIndex > 0 ? "(+" : "(") + floorSuffixIndex + ")";
            }
            floorText.setText(logName);
            floorText.setVisibility(View.VISIBLE);
        } else {
            floorSuffixIndex--;
            logName = logName.split("\\(")[0]; // 去掉后缀部分
            if (floorSuffixIndex != 0) {
                logName = logName + (floorSuffixIndex > 0 ? "(+" : "(") + floorSuffixIndex + ")";
            }
            floorText.setVisibility(View.VISIBLE);
            floorText.setText(logName);
        }
    }

    /**
     * Writes the overlay's bitmap as JPEG at quality 100 to logDir under the log's name, beside
     * the CSV; a file with that name is overwritten.
     */
    private void saveFloorImage(String fileName) {
        FileOutputStream out = null;
        File f = new File(logDir, fileName + ".jpg");
        try {
            out = new FileOutputStream(f);
            // The overlay's bitmap is saved here rather than the decoded plan.
            Bitmap bmp = floorPlanView.getBitmap();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (out != null) {
            try {
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds no message handling; it only queues SampleTask runnables. Being a static nested class,
     * it holds no reference to the activity.
     */
    private static class SampleHandler extends Handler {
        private SampleHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * One sampling tick: refresh the cell panel, react to a network change, record a sample while
     * recording, then schedule the next tick.
     */
    private class SampleTask implements Runnable {
        float intervalSeconds = 0f;

        SampleTask(final float intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
        }

        @Override
        public void run() {
            // The panel is refreshed on every tick, whether or not recording is on.
            cellInfoPanel.showCellInfo();
            // A change of network label triggers a new cell lookup and becomes the new baseline.
            if (!networkType.equals(AppState.networkLabel)) {
                queryCellInfo();
                networkType = AppState.networkLabel;
            }

            // Each sample is queued for the overlay and logged to the CSV. AppState.logTimestamp
            // is refreshed right before appendLog, and logWriter must already exist, which
            // startRecording and the manual-mode setup ensure.
            if (recording) {
                TestParams params = new TestParams(true);
                pendingSamples.add(params);
                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                logWriter.appendLog();
            }
            // Reposts itself, for example 0.5 s × 1000 = 500 ms; it stops only when stopSampler
            // removes it from the handler.
            handler.postDelayed(this, (long) (intervalSeconds * 1000));
        }
    }
}
