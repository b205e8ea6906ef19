package com.hl.mromrs.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import com.hl.mromrs.map.ResetListener;
import com.hl.mromrs.model.AppState;

public class TelephonyUtil {
	public static Map<String, String> simInfo;
	
	public static ResetListener refreshCallback;
	
	public static void setRefreshCallback(ResetListener r) {
		refreshCallback = r;
	}
	/**
	 * 收集手机信息到 simInfo
	 * 
	 * @param tm
	 */
	public static void collectInfo(TelephonyManager tm) {
		// The map is created even without a SIM. With no SIM, earlier entries remain and AppState
		// is left unchanged.
		if (simInfo == null) {
			simInfo = new HashMap<>();
		}
		if (!hasSim(tm)) {
			return;
		}
		String name = tm.getNetworkOperatorName();
		String typeName = getPhoneTypeName(tm.getPhoneType());
		String mccs = tm.getNetworkOperator();
		String imei = tm.getDeviceId();
		String imsi = tm.getSubscriberId();
		String phone = tm.getLine1Number();
		String iccid = tm.getSimSerialNumber();
		String netTypeName = getNetworkTypeName(tm.getNetworkType());
		simInfo.put("运营商", name);
		simInfo.put("手机类型", typeName);
		simInfo.put("MCC+MNC", mccs);
		simInfo.put("IMEI", imei);
		simInfo.put("IMSI", imsi);
		simInfo.put("电话", phone);
		simInfo.put("ICCID", iccid);
		simInfo.put("网络类型", netTypeName);
		applyOperator(mccs, netTypeName);
	}
	
	private static void applyOperator(String mccMnc, String networkType) {
		String oldNetLabel = AppState.networkLabel;
		String mcc = "";
		String mnc = "";
		// The first three digits become the MCC and the rest the MNC, padded to two digits:
		// "46000" gives "460" and "00". Empty input leaves both as "", and non-numeric input
		// throws NumberFormatException.
		if (!TextUtils.isEmpty(mccMnc) && Integer.parseInt(mccMnc) != Integer.MAX_VALUE) {
			mcc = mccMnc.substring(0, 3);
			mnc = String.format("%02d", Integer.parseInt(mccMnc.substring(3)));
		}
		AppState.mcc = mcc;
		AppState.mnc = mnc;
		String operatorName = NetworkUtils.getOperatorName(mcc, mnc);
		// Only the exact name "unknown" takes the GSM/2G fallback. An unmapped type, which
		// getNetworkTypeName returns as "", goes to the other branch.
		if (networkType.equals("unknown")) {
			AppState.networkTypeName = "GSM";
			AppState.networkLabel = operatorName + "2G";
		} else {
			AppState.networkTypeName = networkType;
			AppState.networkLabel = NetworkUtils.buildNetworkLabel(mcc, mnc,networkType);
		}
		// refreshCallback must be set. onReset fires when the label changes.
		if (!AppState.networkLabel.equals(oldNetLabel)) {
			refreshCallback.onReset();
		}
		DebugLog.logError("重新获取TypeG", AppState.networkLabel + "--" + AppState.networkTypeName);
	}
	
	/**
	 * Only ABSENT and UNKNOWN count as no SIM; every other state, locked ones included, counts as
	 * present.
	 */
	public static boolean hasSim(TelephonyManager tm) {
		boolean hasSystem = false;
		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
		case TelephonyManager.SIM_STATE_UNKNOWN:
			break;
		default:
			hasSystem = true;
			break;
		}
		return hasSystem;
	}
	/**
	 * 返回当前的网络状态信息
	 * 
	 * @param network
	 */
	public static String getNetworkDesc(ConnectivityManager network) {
		// Returns "type,subtype", such as "MOBILE,LTE", or "没有网络" when nothing is connected.
		NetworkInfo info = network.getActiveNetworkInfo();
		if ((info != null) && (info.isConnected())) {
			return new StringBuilder().append(info.getTypeName()).append(",").append(info.getSubtypeName()).toString();
		}
		return "没有网络";
	}
	
	/**
	 * Substrings are checked in order, and a name matching none gets the same result as the first
	 * case.
	 */
	public static String getServiceNumber(String networkName) {
		if (networkName.contains("移动")) {
			return "tel:10086";
		}
		if (networkName.contains("联通")) {
			return "tel:10010";
		}
		if (networkName.contains("电信")) {
			return "tel:10000";
		}
		return "tel:10086";
	}

	/**
	 * Phone types not listed give "".
	 */
	public static String getPhoneTypeName(int phoneType) {
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_GSM:
			return "GSM";
		case TelephonyManager.PHONE_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.PHONE_TYPE_SIP:
			return "SIP";
		case TelephonyManager.PHONE_TYPE_NONE:
			return "NONE";
		}
		return "";
	}

	/**
	 * Unlisted codes give "", which is distinct from "unknown" in applyOperator. IWLAN maps to
	 * "LTE", and the literal 19 maps to "LTE+".
	 */
	public static String getNetworkTypeName(int type) {
		String typeName = "";
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			typeName = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			typeName = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			typeName = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_GSM:
			typeName = "GSM";
			break;
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			typeName = "TD-SCDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			typeName = "LTE";
			break;
		case 19:
			typeName = "LTE+";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			typeName = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			typeName = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			typeName = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			typeName = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			typeName = "EVDO_B";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			typeName = "EHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			typeName = "HSPAP";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			typeName = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			typeName = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			typeName = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			typeName = "IDEN";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			typeName = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			typeName = "unknown";
		}
		return typeName;
	}
}
