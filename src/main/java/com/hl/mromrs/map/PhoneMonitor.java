/*
 * Records radio measurements and drives a voice-call test. onSignalStrengthsChanged and
 * onCellLocationChanged write signal and cell identity values into the static AppState fields, and
 * set the AppConstants missing flags that CellInfoListener reads. A test call runs as dial, then
 * OFFHOOK, which marks the call active, then IDLE, which reads the newest call-log entry, saves
 * the speech record to the database and the CQT table, and posts progress to the handler. Before a
 * call ends, init must supply the tables, handler and total, and setActivity must supply an
 * Activity; the static tables and handler serve every instance.
 */
package com.hl.mromrs.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.a.a.a.a_2;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogCqtTable;
import com.hl.mromrs.db.LogSpeechTable;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CsvRecorder;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.FieldUtils;
import com.hl.mromrs.util.TelephonyUtil;
import com.hl.mromrs.util.TimeUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhoneMonitor extends PhoneStateListener {

    private DbManager callRecordDao;
    private TelephonyManager telephonyManager;
    private static PhoneMonitor instance;
    private Activity activity;
    /**
     * True from OFFHOOK until the following IDLE; all end-of-call work depends on it.
     */
    private boolean inCall;
    /**
     * Chooses the "VOLTE" or "CSFB" label at hang-up and is reset to false afterwards, so setVolte
     * must be called again for each call.
     */
    private boolean volte;
    private static LogCqtTable cqtTable;
    private static LogSpeechTable speechTable;
    private String tag = "PhoneListener";
    //电话次数
    public static int callCount = 0;
    /**
     * Denominator of the progress percentage, set by init.
     */
    private static int total;
    private static Handler handler;

    /**
     * Set only by dial, so state changes before the first dial append no CSV row.
     */
    private CsvRecorder csvRecorder;
    /**
     * Called on every GSM-type cell location change without a null check, so it must be set before
     * location updates arrive.
     */
    private StringPairConsumer callback;

    /**
     * From API 22 the subscription id goes by reflection into the inherited mSubId field; below
     * that it is ignored.
     */
    private PhoneMonitor(TelephonyManager telephonyManager, int subId) {
        this.telephonyManager = telephonyManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            FieldUtils.setFieldValue(this, "mSubId", subId);
        }
    }

    public void setCallback(StringPairConsumer callback){
        this.callback = callback;
    }

    /**
     * The arguments apply only on the first call; later calls return the existing instance.
     */
    public static PhoneMonitor getInstance(TelephonyManager telephonyManager, int subId) {
        if (instance == null) {
            synchronized ("lock") {
                if (instance == null) {
                    instance = new PhoneMonitor(telephonyManager, subId);
                }
            }
        }
        return instance;
    }

    //信号强度变化
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        int gsm = signalStrength.getGsmSignalStrength();
        int cdmaDbm = signalStrength.getCdmaDbm();
        int cdmaEcio = signalStrength.getCdmaEcio();
        int evdoDbm = signalStrength.getEvdoDbm();
        int evdoEcio = signalStrength.getEvdoEcio();
        int evdoSnr = signalStrength.getEvdoSnr();
        // LTE and TD-SCDMA values start at the Integer.MAX_VALUE sentinel, which formatCellValue
        // turns into "".
        int lteRsrp = Integer.MAX_VALUE;
        int lteRsrq = Integer.MAX_VALUE;
        int lteRssnr = Integer.MAX_VALUE;

//        LTE_RSRP : 仅用于LTE／TD-LTE网络，RSRP（Reference Signal Receiving Power，参考信号接收功率）是在某个符号内承载参考信号的所有RE(resource element)上接收到功率的平均值 
//        LTE_RSRQ : 仅用于LTE／TD-LTE网络，RSRQ（ReferenceSignal Receiving Quality，参考信号接收质量）是RSRP与E-UTRA载波RSSI信号 
//        LTE_RSSNR : 指接收信号信噪比，一定程度上可反应 LTE 接收测量结果的好坏
//        LTE_CQI : 仅用于LTE／TD-LTE系统，CQI（Channel QualityIndicator，信道质量）无线信道质量的度量 

        int lteCqi = Integer.MAX_VALUE;
        int tdscdmaRscp = Integer.MAX_VALUE;
        // All five getters are looked up by reflection in one try block, so the first one that is
        // missing or throws leaves itself and every later value at the sentinel. For example, if
        // getLteCqi is absent, getTdScdmaDbm is never called and tdScdmaDbm is stored as "".
        try {
            Method rsrp = signalStrength.getClass().getMethod("getLteRsrp");
            rsrp.setAccessible(true);
            lteRsrp = (int) rsrp.invoke(signalStrength);
            Method rsrq = signalStrength.getClass().getMethod("getLteRsrq");
            rsrq.setAccessible(true);
            lteRsrq = (int) rsrq.invoke(signalStrength);
            Method rssnr = signalStrength.getClass().getMethod("getLteRssnr");
            rssnr.setAccessible(true);
            lteRssnr = (int) rssnr.invoke(signalStrength);
            Method lteCqiMethod = signalStrength.getClass().getMethod("getLteCqi");
            lteCqiMethod.setAccessible(true);
            lteCqi = (int) lteCqiMethod.invoke(signalStrength);
            Method getTdScdmaDbm = signalStrength.getClass().getMethod("getTdScdmaDbm");
            getTdScdmaDbm.setAccessible(true);
            tdscdmaRscp = (int) getTdScdmaDbm.invoke(signalStrength);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // A sentinel GSM value gives "" and leaves AppState.rxLev unchanged.
        String gsmAsu =formatCellValue(gsm);
        if(!gsmAsu.equals("")){
            // GSM ASU to dBm is 2 * ASU - 113, e.g. ASU 15 -> -83. ASU 99 means unknown and is
            // stored as "". Negative values are kept as reported.
            int asu = Integer.parseInt(gsmAsu);
            if (asu == 99) {
                AppState.rxLev = "";
            } else if (asu >= 0) {
                AppState.rxLev = String.valueOf(asu * 2 - 113);
            } else {
                AppState.rxLev = gsmAsu;
            }
        }
        // The CDMA and EVDO values are stored as reported, with no unit conversion.
        AppState.cdmaDbm = formatCellValue(cdmaDbm);
        AppState.cdmaEcio = formatCellValue(cdmaEcio);
        AppState.evdoDbm = formatCellValue(evdoDbm);
        AppState.evdoEcio = formatCellValue(evdoEcio);
        AppState.evdoSnr = formatCellValue(evdoSnr);
        // Overwritten on every update, with "" when the reflective read failed; CellInfoListener
        // may then fill them from its own parse.
        AppState.rsrp = formatCellValue(lteRsrp);
        AppState.rsrq = formatCellValue(lteRsrq);
        AppState.sinr = formatCellValue(lteRssnr);
        // These flags record which LTE values were unavailable here. CellInfoListener reads
        // rsrpMissing to decide whether to fill RSRP, RSRQ and RSSNR from its own parse. They must
        // follow the assignments above.
        AppConstants.rsrpMissing = AppState.rsrp.equals("");
        AppConstants.rsrqMissing = AppState.rsrq.equals("");
        AppConstants.sinrMissing = AppState.sinr.equals("");

        AppState.cqi = formatCellValue(lteCqi);

        AppState.tdScdmaDbm = formatCellValue(tdscdmaRscp);
        DebugLog.logError("采集信息", signalStrength.toString());

    }

    //小区变化
    @Override
    public void onCellLocationChanged(CellLocation location) {
        super.onCellLocationChanged(location);
        // A null location is ignored. The class test is exact equality, so subclasses of either
        // location type fall through and change nothing.
        if (null == location) {
            return;
        }
        if (location.getClass() == CdmaCellLocation.class) {
            CdmaCellLocation cdma = (CdmaCellLocation) location;
            int baseStationId = cdma.getBaseStationId();
            int networkId = cdma.getNetworkId();
            int systemId = cdma.getSystemId();
            AppState.baseStationId = formatCellValue(baseStationId);
            AppState.networkId = formatCellValue(networkId);
            AppState.systemId = formatCellValue(systemId);
            // For CDMA, info is collected again after the identity is stored, and no callback is
            // made.
            TelephonyUtil.collectInfo(telephonyManager);
            DebugLog.logError(tag, "==" + baseStationId + "/" + networkId + "/" + systemId);
        } else if (location.getClass() == GsmCellLocation.class) {
            GsmCellLocation gsm = (GsmCellLocation) location;
            int lac = gsm.getLac();
            int cid = gsm.getCid();
            DebugLog.logError("location", "调用从新获取TypeG");
            // For GSM-type locations collectInfo runs before the AppState writes, and the log line
            // shows the old values next to the new ones.
            TelephonyUtil.collectInfo(telephonyManager);
            DebugLog.logError("基站改变--location", AppState.networkLabel + "-->" + AppState.lac + "," + AppState.eci + "," + AppState.cid + "-->" + lac + "," + cid);
            // The same lac and cid go to both the LTE pair (tac, eci) and the GSM pair (lac, cid).
            // The callback fires on every location change, unlike CellInfoListener, which fires
            // only when the stored values differ.
            AppState.tac = formatCellValue(lac);
            AppState.lac = formatCellValue(lac);
            AppState.eci = formatCellValue(cid);
            AppState.cid = formatCellValue(cid);
            callback.onPair(formatCellValue(cid),formatCellValue(lac));
        }
    }

    private String formatCellValue(int value){
        return Integer.MAX_VALUE == value ? "" : String.valueOf(value);
    }

    /**
     * Sets the static state shared by every instance. The same speech table object is added to the
     * CQT table's list for each completed call until init is called again with another one.
     */
    public static void init(LogCqtTable cqt, LogSpeechTable speech, Handler h, int t) {
        cqtTable = cqt;
        speechTable = speech;
        handler = h;
        total = t;
    }

    public void setVolte(boolean volte) {
        this.volte = volte;
    }

    public boolean isInCall() {
        return inCall;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    //呼叫状态
    //CALL_STATE_RINGING:响铃，电话进来的时间
    //CALL_STATE_OFFHOOK: 摘机，拨出去或者通话中
    //CALL_STATE_IDLE: 电话结束
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // inCall is set only on OFFHOOK, so a ring that ends without answering, or the
                // IDLE state a new registration reports, records and counts nothing.
                if (inCall) {
                    callCount++;
                    inCall = false;
                    // readCallLog runs first so the speech record's time and callDuration come
                    // from the newest call-log entry; it needs setActivity to have been called.
                    readCallLog();
                    // DbManager is fetched on the first completed call.
                    if (callRecordDao == null) {
                        callRecordDao = DbManager.getInstance();
                    }
                    // Without a speech table nothing is saved or posted, but callState, the
                    // timestamp and the CSV row are still updated.
                    if (speechTable != null) {
                        speechTable.setType(volte ? "VOLTE" : "CSFB");
                        cqtTable.getSpeechTables().add(speechTable);
                        callRecordDao.saveLogSpeechTable(speechTable);
                        DebugLog.logError("语音测试数据", speechTable.toString());
                        // callCount has already been incremented, so the third call of a total of
                        // 10 gives 30.0, sent as 30. If total is 0 the division yields Infinity
                        // and the int cast gives Integer.MAX_VALUE.
                        double progress = callCount * 100.0 / total;
                        Message msg = new Message();
                        msg.what = 5;
                        // The message text joins the net type, whole percent, number, duration in
                        // seconds and call type with commas; a null phoneNumber appears as the
                        // text "null".
                        msg.obj = speechTable.getNetType() + "," + (int) (progress) + "," + phoneNumber + "," + callDuration + "," + speechTable.getType();
                        handler.sendMessage(msg);
                    }
                    AppState.callState = "IDLE";
                    AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                    if(csvRecorder != null){
                        csvRecorder.appendLog();
                    }
                    // Reset so the next call is labelled CSFB unless setVolte is called again.
                    volte = false;
                    DebugLog.logError("挂电话", "=====");
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                //电话进来的时间
                AppState.callState = "RINGING";
                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                if(csvRecorder != null){
                    csvRecorder.appendLog();
                }
                DebugLog.logError("响铃", "====");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // On pickup the speech record is marked successful and takes the network type name
                // current at that moment.
                if (speechTable != null) {
                    speechTable.setSuccess(true);
                    speechTable.setNetType(AppState.networkTypeName);
                }
                AppState.callState = "OFFHOOK";
                AppState.logTimestamp = TimeUtil.formatLogTimestamp();
                if(csvRecorder != null){
                    csvRecorder.appendLog();
                }
                inCall = true;
                DebugLog.logError("电话次数", "==" + callCount);
                break;
            default:
                break;
        }
    }

    private String phoneNumber;

    /**
     * 描述：打电话
     * @param activity 上下文
     * @param phoneNumber 电话号码
     */
    public void dial(Activity activity, String phoneNumber, CsvRecorder csvRecorder) {
        // The number and recorder are stored even when dialing is refused below.
        this.phoneNumber = phoneNumber;
        this.csvRecorder = csvRecorder;
        Intent intent = new Intent(Intent.ACTION_CALL);
        // A null number falls back to the service number for the current network label, parsed as
        // a complete URI with no "tel:" prefix added.
        if(phoneNumber != null) {
            intent.setData(Uri.parse("tel:" + phoneNumber));
        }else{
            intent.setData(Uri.parse(TelephonyUtil.getServiceNumber(AppState.networkLabel)));
        }
        // From API 23 a missing CALL_PHONE permission ends the method silently, with no call and
        // no log entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        activity.startActivity(intent);
    }

    /**
     * Duration of the newest call-log entry; it keeps the previous value when the permission check
     * fails or the log is empty.
     */
    private long callDuration;

    private void readCallLog() {
        long callday = 0;
        long callIn = 0;
        long callOut = 0;
        // Without READ_CALL_LOG permission the speech record keeps its previous time.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            DebugLog.logError("电话权限问题", "Manifest.permission.READ_CALL_LOG");
            return;
        }
        // Rows are sorted by date descending, so only the first row, the most recent call, is
        // read.
        Cursor callLogCursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.DATE}, null, null, CallLog.Calls.DATE + " DESC");
        // The activity takes over the cursor's lifecycle, so the cursor is not closed here.
        activity.startManagingCursor(callLogCursor);
        if (callLogCursor.moveToFirst()) {
            int type = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.TYPE));
            callDuration = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DURATION));
            callday = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DATE));
            // callIn and callOut start at 0, so each equals the single row's duration; a missed
            // call leaves the record's time unchanged.
            switch (type) {
                case CallLog.Calls.MISSED_TYPE:
                    break;
                case CallLog.Calls.INCOMING_TYPE:
                    callIn += callDuration;
                    if (speechTable != null) {
                        speechTable.setTime((int) callIn);
                    }
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    callOut += callDuration;
                    if (speechTable != null) {
                        speechTable.setTime((int) callOut);
                    }
                    break;
            }
        }
        DebugLog.logError("输出时间", TimeUtil.formatTime(callday) + "==" + callIn + "==" + callOut);
    }

    public void hangUp() {
        try {
            // getITelephony is a non-public TelephonyManager method, found and invoked by
            // reflection; any failure is logged and swallowed.
            Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            a_2 telephony = (a_2) getITelephony.invoke(telephonyManager);
            telephony.endCall();
        } catch (Exception e) {
            DebugLog.logError("自动挂断",e.getMessage());
            e.printStackTrace();
        }finally {
            // Info is collected again whether or not hanging up succeeded.
            DebugLog.logError("自动挂断", "从新获取TypeG");
            TelephonyUtil.collectInfo(telephonyManager);
        }
    }
}
