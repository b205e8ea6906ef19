/*
 * Runs a user-selected series of on-site network quality tests (web page, connection/ping, FTP,
 * voice call) one at a time, showing live radio information and per-test progress panels. The
 * checkboxes rebuild the pendingTests queue in a fixed order. The start button resets the log
 * state and calls runNextTest, which starts whichever test is at the head of the queue. Each
 * tester reports back through messageHandler: codes 1–5 carry comma-separated progress strings,
 * and codes 11/22/33/55 drop the head of the queue and start the next test. When the queue is
 * empty, the LogCqtTable and LogTable records are saved. A self-reposting RefreshTask on uiHandler
 * redraws the radio fields and, while a test is running, appends a CSV row on each tick.
 */
package com.hl.mromrs.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SubscriptionInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.db.CQTTestTable;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogCqtTable;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.db.ServiceTable;
import com.hl.mromrs.map.PhoneMonitor;
import com.hl.mromrs.map.StringPairConsumer;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.CellIdentity;
import com.hl.mromrs.model.ConnectTest;
import com.hl.mromrs.model.FtpTestConfig;
import com.hl.mromrs.model.TestPlan;
import com.hl.mromrs.model.TestResult;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CqtTestRunner;
import com.hl.mromrs.util.CsvRecorder;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.FtpSpeedTest;
import com.hl.mromrs.util.NetworkUtils;
import com.hl.mromrs.util.PingTask;
import com.hl.mromrs.util.ServiceTableRepository;
import com.hl.mromrs.util.ThreadPools;
import com.hl.mromrs.util.TimeUtil;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.util.WebSpeedTest;

import java.util.ArrayList;
import java.util.List;

public class CQTTestActivity extends BaseActivity implements View.OnClickListener, 
		CompoundButton.OnCheckedChangeListener, StringPairConsumer {

	private TextView localAddressText;
	private TextView latitudeText, longitudeText;
	private TextView dateText, cellNameText;
	private TextView networkText, eciText, pciText, rsrpText, rsrqText, sinrText;

	private CheckBox webCheckBox;
	private ProgressBar webProgress;
	private TextView webNetworkText, webSuccessText, webDurationText, webAvgSpeedText, webPeakSpeedText;

	private CheckBox connectCheckBox;
	private ProgressBar connectProgress;
	private TextView connectNetworkText, connectSuccessText,
			connectLatencyText, connectTransferText;

	private CheckBox ftpCheckBox;
	private ProgressBar ftpProgress;
	private TextView ftpNetworkText, ftpSuccessText, ftpDurationText, ftpAvgSpeedText,
			ftpPeakSpeedText, ftpServerText;

	private LinearLayout ftpLayout;
	private CheckBox ftp1CheckBox;
	private ProgressBar ftp1Progress;
	private TextView ftp1NetworkText, ftp1SuccessText, ftp1DurationText, ftp1AvgSpeedText,
			ftp1PeakSpeedText, ftp1ServerText;

	private CheckBox speechCheckBox;
	private ProgressBar speechProgress;
	private TextView speechNetworkText, speechSuccessText, speechNumberText,
			speechDurationText, speechTypeText, speechTextView6;

	private TextView startButton;
	
	/**
	 * Order matters: onCheckedChanged reads these by index as 0 web, 1 connect, 2 ftp, 3 ftp1, 4
	 * speech, matching the add order in initListeners.
	 */
	private List<CheckBox> checkBoxes = new ArrayList<>();
	/**
	 * Queue of test names; the head is the test currently running, because runNextTest starts
	 * pendingTests.get(0) and each completion message removes index 0.
	 */
	private List<String> pendingTests = new ArrayList<>();	//待测试的方式

	private WebSpeedTest webTester;
	private PingTask connectTester;
	private FtpSpeedTest ftpTester;
	private CqtTestRunner speechTester;

	private PhoneMonitor networkHelper;
	private LogTable logRecord;
	private LogCqtTable cqtLog;
	/**
	 * Set true when a run starts and false once the queue empties; RefreshTask writes CSV rows and
	 * checks call type only while it is true.
	 */
	private boolean testRunning;
	private boolean isVolte;
	private CsvRecorder logWriter;
	public CQTTestTable cqtTable;
	private DbManager dbHelper;
	/**
	 * Built from the stored settings row; refreshData replaces it so edits made in the settings
	 * screen apply to the next run.
	 */
	private TestPlan testSuite;
	private String TAG = "CQTTestActivity";
	private boolean firstEnter = true;
	
	/**
	 * Runs on the thread that created the activity, so testers may post from workers; a progress
	 * message's obj must be a comma-separated String with at least the number of fields its case
	 * reads, or split/parse throws.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					String message1=(String) msg.obj;
					DebugLog.logError("老夫可怜的",message1);
					// Web fields: progress, success rate, average duration, average speed, peak
					// speed; e.g. "40.7,100,350,12.5,30.1" gives a bar at 40, because the double
					// is truncated by the int cast.
					String[] split1 = message1.split(",");
					webProgress.setProgress((int)Double.parseDouble(split1[0]));
					webNetworkText.setText("网络:"+AppState.networkLabel);
					webSuccessText.setText("成功率:"+split1[1]+"%");
					webDurationText.setText("平均时长:"+split1[2]+"ms");
					webAvgSpeedText.setText("平均速率:"+split1[3]+"Mbps");
					webPeakSpeedText.setText("峰值速率:"+split1[4]+"Mbps");
					break;
				case 2:
					String message2=(String)msg.obj;
					String[] split2 = message2.split(",");
					connectProgress.setProgress((int)Double.parseDouble(split2[0]));
					connectNetworkText.setText("网络:"+AppState.networkLabel);
					connectSuccessText.setText("成功率:"+split2[1]+"%");
					connectLatencyText.setText("平均时延:"+split2[2]+"ms");
					connectTransferText.setText("传输时长:"+split2[3]+"ms");
					break;
				case 3:
					String message3=(String)msg.obj;
					String[] split3 = message3.split(",");
					// FTP fields: the first value feeds both the bar and the success-rate label,
					// followed by duration in seconds, average speed and maximum speed; e.g.
					// "80,12,5.2,9.8".
					ftpProgress.setProgress((int)Double.parseDouble(split3[0]));
					ftpNetworkText.setText("网络:"+AppState.networkLabel);
					ftpSuccessText.setText("成功率:"+split3[0]+"%");
					ftpDurationText.setText("时长:"+split3[1]+"s");
					ftpAvgSpeedText.setText("平均速率:"+split3[2]+"Mbps");
					ftpPeakSpeedText.setText("最大速率:"+split3[3]+"Mbps");
					// The host comes from the current testSuite's FTP config rather than from the
					// message.
					ftpServerText.setText("服务器:"+testSuite.getFtpTest().getFtpServer().getHost());
					break;
				case 4:
					String message4=(String)msg.obj;
					String[] split4 = message4.split(",");
					// Second FTP panel uses the same field layout and the same FTP server host as
					// the first.
					ftp1Progress.setProgress((int)Double.parseDouble(split4[0]));
					ftp1NetworkText.setText("网络:"+AppState.networkLabel);
					ftp1SuccessText.setText("成功率:"+split4[0]+"%");
					ftp1DurationText.setText("时长:"+split4[1]+"s");
					ftp1AvgSpeedText.setText("平均速率:"+split4[2]+"Mbps");
					ftp1PeakSpeedText.setText("最大速率:"+split4[3]+"Mbps");
					ftp1ServerText.setText("服务器:"+testSuite.getFtpTest().getFtpServer().getHost());
					break;
				case 5:
					String message5=(String)msg.obj;
					String[] split5 = message5.split(",");
					DebugLog.logError("ss5",split5.toString());
					// Speech fields: network label, success rate, dialed number, call duration,
					// call type; the success rate must be an integer string because it is parsed
					// with Integer.parseInt and also used as the bar value.
					speechProgress.setProgress(Integer.parseInt(split5[1]));
					speechNetworkText.setText("网络:"+split5[0]);
					speechSuccessText.setText("成功率:"+split5[1]+"%");
					speechNumberText.setText("测试号码:"+split5[2]);
					speechDurationText.setText("呼叫时长:"+split5[3]+"s");
					speechTypeText.setText("呼叫类型:"+split5[4]);
					break;
				case 11:
					ToastUtil.show(CQTTestActivity.this,"网页测试完成");
					// Removing the head before runNextTest is what advances the queue; without it
					// runNextTest would restart the same test.
					pendingTests.remove(0);
					runNextTest();
					break;
				case 22:
					ToastUtil.show(CQTTestActivity.this,"连接测试完成");
					pendingTests.remove(0);
					runNextTest();
					break;
				case 33:
					ToastUtil.show(CQTTestActivity.this,"FTP测试完成");
					pendingTests.remove(0);
					runNextTest();
					break;
				case 55:
					ToastUtil.show(CQTTestActivity.this,"语音测试完成");
					pendingTests.remove(0);
					runNextTest();
					break;
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * Used only for posting RefreshTask; it is created with the activity on the main thread, so
	 * the refresh loop runs there and can touch views directly.
	 */
	private PassThroughHandler uiHandler = new PassThroughHandler();
	private RefreshTask refreshTask = null;

	/**
	 * Shared by the hardware back key and the back icon, so a press of either followed by the
	 * other within the window also exits.
	 */
	private long lastBackPressTime = 0;			//在2秒内按下返回键两次才会退出应用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cqttest);
		// dbHelper must be set and initViews must run before initTestTable, which reads the
		// database and writes ftpLayout and localAddressText.
		dbHelper = DbManager.getInstance();
		initViews();
		initTestTable();
	}

	private void initTestTable() {
		// On first use, default settings and FTP server rows are stored, then the flag is cleared
		// so later launches load the stored row instead.
		if (sharedPrefs.getBoolean("isFristUseCqt", true)) {
			// 创建cqt中生成的测试表
			cqtTable = new CQTTestTable();
			cqtTable.setWebCycleNum(1);
			cqtTable.setConnectCycleNum(3);

			cqtTable.setFtpServiceName("山西服务器");
			cqtTable.setFtpCycleNum(1);
			cqtTable.setFileSize("5M");
			cqtTable.setThread(1);
			cqtTable.setDownload(true);

			cqtTable.setPhoneNum("10086");
			cqtTable.setSpeechCycleNum(10);
			cqtTable.setSpeechSpace(10);
			cqtTable.setSpeechTime(60);
			dbHelper.saveCqtTestTable(cqtTable);

			// FTP服务器信息
			List<ServiceTable> serviceTables = ServiceTableRepository.getInstance(this).getTables();
			dbHelper.saveServiceTables(serviceTables);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putBoolean("isFristUseCqt", false);
			editor.apply();
		} else {
			cqtTable = (CQTTestTable) dbHelper.findFirst(CQTTestTable.class);
			// With download enabled, the second FTP panel is hidden; the first-use branch does not
			// change the panel's visibility.
			if (cqtTable.isDownload()) {
				ftpLayout.setVisibility(View.GONE);
			} else {
				ftpLayout.setVisibility(View.VISIBLE);
			}
		}

		// 测试套件
		testSuite = new TestPlan(dbHelper, cqtTable);
		localAddressText.setText(AppConstants.currentAddress);
	}

	private void initViews() {
		localAddressText = (TextView) findViewById(R.id.tv_local);
		latitudeText = (TextView) findViewById(R.id.tv_lat);
		longitudeText = (TextView) findViewById(R.id.tv_lon);
		dateText = (TextView) findViewById(R.id.tv_date);
		cellNameText = (TextView) findViewById(R.id.tv_cellname);
		networkText = (TextView) findViewById(R.id.tv1);
		eciText = (TextView) findViewById(R.id.tv2);
		pciText = (TextView) findViewById(R.id.tv3);
		rsrpText = (TextView) findViewById(R.id.tv4);
		rsrqText = (TextView) findViewById(R.id.tv5);
		sinrText = (TextView) findViewById(R.id.tv6);

		webCheckBox = (CheckBox) findViewById(R.id.web_checkbox);
		webProgress = (ProgressBar) findViewById(R.id.web_progressbar);
		webNetworkText = (TextView) findViewById(R.id.web_tv1);
		webSuccessText = (TextView) findViewById(R.id.web_tv2);
		webDurationText = (TextView) findViewById(R.id.web_tv3);
		webAvgSpeedText = (TextView) findViewById(R.id.web_tv4);
		webPeakSpeedText = (TextView) findViewById(R.id.web_tv5);

		connectCheckBox = (CheckBox) findViewById(R.id.connect_checkbox);
		connectProgress = (ProgressBar) findViewById(R.id.connect_progressbar);
		connectNetworkText = (TextView) findViewById(R.id.connect_tv1);
		connectSuccessText = (TextView) findViewById(R.id.connect_tv2);
		connectLatencyText = (TextView) findViewById(R.id.connect_tv3);
		connectTransferText = (TextView) findViewById(R.id.connect_tv4);

		ftpCheckBox = (CheckBox) findViewById(R.id.ftp_checkbox);
		ftpProgress = (ProgressBar) findViewById(R.id.ftp_progressbar);
		ftpNetworkText = (TextView) findViewById(R.id.ftp_tv1);
		ftpSuccessText = (TextView) findViewById(R.id.ftp_tv2);
		ftpDurationText = (TextView) findViewById(R.id.ftp_tv3);
		ftpAvgSpeedText = (TextView) findViewById(R.id.ftp_tv4);
		ftpPeakSpeedText = (TextView) findViewById(R.id.ftp_tv5);
		ftpServerText = (TextView) findViewById(R.id.ftp_tv6);

		ftpLayout = (LinearLayout) findViewById(R.id.ftp1_layout);
		ftp1CheckBox = (CheckBox) findViewById(R.id.ftp1_checkbox);
		ftp1Progress = (ProgressBar) findViewById(R.id.ftp1_progressbar);
		ftp1NetworkText = (TextView) findViewById(R.id.ftp1_tv1);
		ftp1SuccessText = (TextView) findViewById(R.id.ftp1_tv2);
		ftp1DurationText = (TextView) findViewById(R.id.ftp1_tv3);
		ftp1AvgSpeedText = (TextView) findViewById(R.id.ftp1_tv4);
		ftp1PeakSpeedText = (TextView) findViewById(R.id.ftp1_tv5);
		ftp1ServerText = (TextView) findViewById(R.id.ftp1_tv6);

		speechCheckBox = (CheckBox) findViewById(R.id.speech_checkbox);
		speechProgress = (ProgressBar) findViewById(R.id.speech_progressbar);
		speechNetworkText = (TextView) findViewById(R.id.speech_tv1);
		speechSuccessText = (TextView) findViewById(R.id.speech_tv2);
		speechNumberText = (TextView) findViewById(R.id.speech_tv3);
		speechDurationText = (TextView) findViewById(R.id.speech_tv4);
		speechTypeText = (TextView) findViewById(R.id.speech_tv5);
		speechTextView6 = (TextView) findViewById(R.id.speech_tv6);
		
		startButton = (TextView) findViewById(R.id.start_cqt);

		// One log record per activity instance; toggleTest fills its name, start time, address and
		// file path for each run.
		logRecord = new LogTable();
		logRecord.setUserName(sharedPrefs.getString("username", "demo_user"));
		logRecord.setType("cqt");
		
		initListeners();
	}

	private void initListeners(){
		webCheckBox.setOnCheckedChangeListener(this);
		connectCheckBox.setOnCheckedChangeListener(this);
		ftpCheckBox.setOnCheckedChangeListener(this);
		ftp1CheckBox.setOnCheckedChangeListener(this);
		speechCheckBox.setOnCheckedChangeListener(this);
		
		checkBoxes.add(webCheckBox);
		checkBoxes.add(connectCheckBox);
		checkBoxes.add(ftpCheckBox);
		checkBoxes.add(ftp1CheckBox);
		checkBoxes.add(speechCheckBox);

		// 获取subscriptionId
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			SubscriptionInfo subInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
			if (subInfo != null) {
				subscriptionId = subInfo.getSubscriptionId();
			}
		}

		// Registers this activity as the PhoneMonitor callback, so cell-identity updates arrive
		// through onPair.
		networkHelper = PhoneMonitor.getInstance(telephonyManager, subscriptionId);
		networkHelper.setCallback(this);
		networkHelper.setActivity(this);
	 }
	
	@Override  
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
		// The two FTP boxes mirror each other; setting the other box fires this listener once
		// more, and that nested call's setChecked calls do not change state, so the recursion
		// stops.
		if(buttonView.getId() == R.id.ftp_checkbox || buttonView.getId() == R.id.ftp1_checkbox){
			ftpCheckBox.setChecked(isChecked);
			ftp1CheckBox.setChecked(isChecked);
		}
		// The queue is rebuilt from scratch in fixed order regardless of click order; e.g. speech
		// and ftp1 checked gives [ftp, speech], and both FTP boxes still give a single "ftp".
		pendingTests.clear();
		for(int i = 0; i < 5; i++){
			CheckBox checkBox = checkBoxes.get(i);
			if(i == 0 && checkBox.isChecked()){
				pendingTests.add("web");
			}else if(i == 1 && checkBox.isChecked()){
				pendingTests.add("connect");
			}else if((i == 2 || i == 3) && checkBox.isChecked()){
				if(!pendingTests.contains("ftp")){
					pendingTests.add("ftp");
				}
			}else if(i == 4 && checkBox.isChecked()){
				pendingTests.add("speech");
			}
		}
		DebugLog.logError("测试项目",pendingTests.toString());
	}

	/**
	 * 在两秒内连续按两次返回键，才可以退出应用
	 */
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Exit needs two presses within 2000 ms: a press at t shows the toast and records t, and a
		// press at t+1500 finishes, while one at t+2500 only restarts the window.
		if(currentTime - lastBackPressTime > 2000){
			//将系统时间赋值给lastBackPressTime
			ToastUtil.show(this,"再按一次退出CQT测试");
			lastBackPressTime = currentTime;
		} else {
			//否则退出该应用
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Same two-press rule as onBackPressed, applied to the back icon and using the same
			// timestamp.
			case R.id.iv_back:
					long currentTime = System.currentTimeMillis();
					if(currentTime - lastBackPressTime > 2000){
						//将系统时间赋值给lastBackPressTime
						ToastUtil.show(this,"再按一次退出CQT测试");
						lastBackPressTime = currentTime;
					} else {
						//否则退出该应用
						finish();
					}
				break;
			case R.id.iv_setting:
				DebugLog.logError(TAG, "设置");
				openSettings();
				break;
			case R.id.start_cqt:
				DebugLog.logError(TAG, "开始CQT测试");
				toggleTest();
				break;
			default:
				break;
		}
	}

	@Override
	public void refreshData() {
		// 1.测试表
		CQTTestTable mCqtTable = (CQTTestTable) dbHelper.findFirst(CQTTestTable.class);
		if (mCqtTable.isDownload()) {
			ftpLayout.setVisibility(View.GONE);
		} else {
			ftpLayout.setVisibility(View.VISIBLE);
		}
		testSuite = new TestPlan(dbHelper, mCqtTable);
		// Restarts the refresh loop at a 1-second interval and triggers a cell-name lookup with
		// the current identifiers.
		scheduleRefresh(1);
		onPair(AppState.eci, AppState.tac);
	}

	@Override
	public void releaseResources() {
		// Stops the refresh loop; scheduleRefresh creates a new task the next time it runs.
		cancelRefresh();
		refreshTask = null;
	}

	@Override
	public void saveData() {
	}

	/**
	 * The parameters are not used; the lookup reads the identifiers from AppState, using TAC/ECI
	 * when the network label contains "4G" and LAC/CID otherwise.
	 */
	@Override
	public void onPair(String cellId, String areaCode) {
		// get cell
		ThreadPools.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if(AppState.networkLabel.contains("4G")){
					AppState.currentCell = workDb.findCell(AppState.networkLabel, AppState.tac, AppState.eci);
				}else{
					AppState.currentCell = workDb.findCell(AppState.networkLabel, AppState.lac, AppState.cid);
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// When no cell is found, the previous cell-name text stays on screen; a
						// found cell without a name shows "--".
						if (AppState.currentCell != null) {
							String mCellName = AppState.currentCell.getCellName();
							String result = (mCellName == null ? "--" : mCellName);
							cellNameText.setText("小区名:" + result);
						}
					}
				});
			}
		});
	}

	/**
	 * Adds no message handling; it is only used to post and remove the refresh runnable.
	 */
	private static class PassThroughHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * 刷新信息
	 */
	private class RefreshTask implements Runnable {
		/**
		 * Delay between runs in seconds; e.g. 1 gives a 1000 ms repost.
		 */
		private int intervalSeconds = 0;

		private RefreshTask(int seconds) {
			this.intervalSeconds = seconds;
		}

		@Override
		public void run() {
			refreshInfo();

			// While a call is active, a network label containing "4G" marks it VOLTE and any other
			// label marks it CSFB; the result goes to AppState and PhoneMonitor before the log row
			// is written.
			if (testRunning) {
				if (networkHelper.isInCall()) {
					isVolte = AppState.networkLabel.contains("4G");
					AppState.resultStatus = isVolte ? "VOLTE" : "CSFB";
					networkHelper.setVolte(isVolte);
				}
				AppState.logTimestamp = TimeUtil.formatLogTimestamp();

				logWriter.appendLog();
			}
			// The task reposts itself indefinitely; only cancelRefresh's removeCallbacks stops it.
			uiHandler.postDelayed(this, intervalSeconds * 1000);
		}
	}

	private void scheduleRefresh(int intervalSeconds) {
		// One loop only: each resume (back from settings or from a call) replaces the running one.
		cancelRefresh();
		refreshTask = new RefreshTask(intervalSeconds);
		uiHandler.post(refreshTask);
	}
	
	private void cancelRefresh() {
		if (uiHandler != null && refreshTask != null) {
			uiHandler.removeCallbacks(refreshTask);
		}
	}

	private void refreshInfo() {
		localAddressText.setText(AppConstants.currentAddress);
		latitudeText.setText("纬度:" + NetworkUtils.latitude);
		longitudeText.setText("经度:" + NetworkUtils.longitude);
		dateText.setText("时间:" + TimeUtil.formatToday());

		networkText.setText("网络:" + AppState.networkLabel);
		eciText.setText("ECI:" + AppState.eci);
		pciText.setText("PCI:" + AppState.pci);
		rsrpText.setText("RSRP:" + AppState.rsrp);
		rsrqText.setText("RSRQ:" + AppState.rsrq);
		// Raw SINR values at or above 50, or at or below -30, are divided by 10 and clamped to
		// [-30, 30]; e.g. "125" gives 12.5, "-350" gives -30, and "20" stays 20. A non-numeric
		// string makes parseInt throw.
		float sinr;
		if(!AppState.sinr.equals("")){
			sinr = Integer.parseInt(AppState.sinr);
			if(sinr >= 50 || sinr <= -30) {
				sinr = sinr / 10;
				if(sinr <= -30){
					sinr = -30;
				}else if(sinr >= 30){
					sinr = 30;
				}
			}
		}else{
			// -99 marks a missing reading and is shown as "--" instead of a number.
			sinr = (float) -99.0;
		}
		sinrText.setText("SINR:" + (sinr == (-99.0) ? "--" : sinr));
	}

	/**
	 * 打开设置
	 */
	private void openSettings() {
		Intent intent = new Intent(this, CQTSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * 开始测试或查看详细信息
	 */
	private void toggleTest() {
		// The button text selects the mode: "测试" starts a run, and any other text (set after a run
		// finishes) opens the detail screen.
		String buttonText = startButton.getText().toString();
		if (buttonText.equals("测试")) {
			// Clearing cqtLog makes runNextTest create a new result record for this run.
			cqtLog = null;
			webProgress.setProgress(0);
			connectProgress.setProgress(0);
			
			// The button stays unclickable until runNextTest finds the queue empty and re-enables
			// it.
			startButton.setClickable(false);
			startButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_btn3));
			DebugLog.logError("CQT测试参数:", "\n" + testSuite.toString());
			
			testRunning = true;
			//CQT测试log表
			String currentDate = TimeUtil.formatFileName();
			String logName = "LOG_" + currentDate + "(CQT)";
			logRecord.setName(logName);
			logRecord.setStartTime(currentDate);
			logRecord.setStartAddress(AppConstants.currentAddress);
			//CQT测试log的csv文件
			logWriter = new CsvRecorder(this, logName, CsvRecorder.TestType.cqtTest);
			logRecord.setFilePath(logWriter.getFilePath());
			//设置四种方式不可选状态,等待测试完成
			webCheckBox.setEnabled(false);
			connectCheckBox.setEnabled(false);
			ftpCheckBox.setEnabled(false);
			ftp1CheckBox.setEnabled(false);
			speechCheckBox.setEnabled(false);
			// With no boxes checked the queue is empty, so this call immediately saves the records
			// and shows the detail button.
			runNextTest();
		} else {
			ToastUtil.show(this,"查看详细信息");
			Intent intent = new Intent(this, CQTDetailActivity.class);
			// Relies on cqtLog having been saved, and so given its id, in runNextTest's completion
			// branch.
			intent.putExtra("cqtId", cqtLog.getId());
			intent.putExtra("logCsvFile", logRecord.getFilePath());
			// The detail screen opens only if the CSV at the stored path yields at least one
			// record.
			if(logWriter.readRecords(logRecord.getFilePath()).size() > 0){
				startActivity(intent);
			}else{
				ToastUtil.show(CQTTestActivity.this,"读取LOG异常,请检查LOG文件");
			}
		}
	}

	private void runNextTest() {
		// Created only when null, so every test in one run writes into the same result record.
		if (null == cqtLog) {
			this.cqtLog = new LogCqtTable();
		}
		if(pendingTests.size() > 0) {
			String test = pendingTests.get(0);
			if (test.equals("web")) {
				// 业务1:网页测试
				startWebTest();
			} else if (test.equals("connect")) {
				// 业务2:连接测试
				startConnectTest();
			} else if (test.equals("ftp") || test.equals("ftp1")) {
				// 业务3:FTP测试
				startFtpTest();
			} else if (test.equals("speech")) {
				// 业务4:语音测试
				startSpeechTest();
			}
		}else{
			testRunning = false;
			// The result record is saved first so that its id exists when it is attached to the
			// log record.
			dbHelper.saveLogCqtTable(cqtLog);
			logRecord.setCqtId(cqtLog.getId());
			dbHelper.saveLogTable(logRecord);
			startButton.setBackground(getResources().getDrawable(R.drawable.userlogin_btnshape));
			startButton.setText("查看详细信息");
			startButton.setClickable(true);
			
			ToastUtil.show(this,"CQT测试完成,log保存在:" + logWriter.getFilePath());
		}
	}
	
	private void startWebTest(){
		// The web tester shares cqtLog and messageHandler; case 11 in messageHandler shows its
		// completion toast and advances the queue.
		TestResult testResult = testSuite.getWebTest();
		webTester = new WebSpeedTest(this, cqtLog, testResult, messageHandler);
		webTester.runNext();
	}
	
	private void startConnectTest(){
		ConnectTest connectTest = testSuite.getConnectTest();
		// The ping tester shares cqtLog and messageHandler; case 22 in messageHandler shows its
		// completion toast and advances the queue.
		connectTester = new PingTask(this, cqtLog, connectTest, messageHandler);
		connectTester.startPingAll();
	}

	private void startFtpTest(){
		FtpTestConfig ftpTest = testSuite.getFtpTest();
		ftpTester = new FtpSpeedTest(this, cqtLog, ftpTest, messageHandler);
		// FTP and speech testers also get the CSV recorder as a callback, which the web and
		// connect testers do not; case 33 handles FTP completion.
		ftpTester.setCallback(logWriter);
		ftpTester.start();
	}

	private void startSpeechTest(){
		CellIdentity speechTest = testSuite.getSpeechTest();
		// Case 55 in messageHandler handles speech completion; as the last queued type, it
		// normally leads to the save branch of runNextTest.
		speechTester = new CqtTestRunner(this, cqtLog, speechTest, messageHandler);
		speechTester.setCallback(logWriter);
		speechTester.start();
	}
}
