package com.hl.mromrs.map;

import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.hl.mromrs.model.AppState;
import com.hl.mromrs.util.FieldUtils;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.TelephonyUtil;

/**
 * Re-collects telephony info when the data connection changes. It is a singleton, and only the
 * first getInstance call's arguments count.
 */
public class DataConnectionListener extends PhoneStateListener {

    private TelephonyManager telephonyManager;

    private static DataConnectionListener instance;

    private Refreshable listener;

    private DataConnectionListener(TelephonyManager telephonyManager, int subId) {
        this.telephonyManager = telephonyManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            FieldUtils.setFieldValue(this, "mSubId", subId);
        }
    }

    public static DataConnectionListener getInstance(TelephonyManager telephonyManager, int subId) {
        if (instance == null) {
            synchronized ("lock") {
                if (instance == null) {
                    instance = new DataConnectionListener(telephonyManager, subId);
                }
            }
        }
        return instance;
    }

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    /**
     * 描述：当网络（蜂窝）连接状态或连接类型更改时系统调。
     *
     * @param state 蜂窝网络数据连接的状态。
     * @param type {@link TelephonyManager#NETWORK_TYPE_HSUPA}, {@link TelephonyManager#NETWORK_TYPE_UMTS}等
     */
    @Override
    public void onDataConnectionStateChanged(int state, int type) {
        String typeName = TelephonyUtil.getNetworkTypeName(type);
        // Acts only when the reported type's name differs from the one already in AppState.
        // setListener must be called before registration, since onRefresh is invoked without a
        // null check.
        if (!AppState.networkTypeName.equals(typeName)) {
            DebugLog.logError("网络状态改变", type + "," + AppState.networkLabel);
            TelephonyUtil.collectInfo(telephonyManager);
            listener.onRefresh();
        }
    }
}
