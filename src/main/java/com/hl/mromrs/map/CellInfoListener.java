/*
 * Keeps the shared static AppState fields in step with the serving cell the platform reports. When
 * cell info changes, onCellInfoChanged reads every known cell again, takes the first registered
 * one whose CellInfo class name contains the network type derived from AppState.networkLabel, and
 * passes it to updateCellInfo. updateCellInfo writes identity and radio values for each technology
 * and calls the callback when the cell identity differs from the stored one. If no cell matches,
 * info is collected again through TelephonyUtil. The LTE branch reads AppConstants.rsrpMissing,
 * which PhoneMonitor sets, so the two listeners share state through those static fields.
 */
package com.hl.mromrs.map;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.hl.mromrs.model.AppState;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CellInfoCollector;
import com.hl.mromrs.util.FieldUtils;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.TelephonyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only one instance exists per process, handed out by getInstance; setCallback must be called
 * before GSM, WCDMA or LTE changes arrive, because updateCellInfo calls the callback without a
 * null check.
 */
public class CellInfoListener extends PhoneStateListener {

    private TelephonyManager telephonyManager;

    private static CellInfoListener instance;

    private String tag = "PhoneCellInfoListener";

    private StringPairListener callback;

    /**
     * From API 22 the subscription id is written by reflection into the inherited field named
     * mSubId through FieldUtils; below that the id is ignored.
     */
    private CellInfoListener(TelephonyManager telephonyManager, int subId) {
        this.telephonyManager = telephonyManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            FieldUtils.setFieldValue(this, "mSubId", subId);
        }
    }

    /**
     * The arguments take effect only on the first call; later calls return the existing instance
     * even when given another manager or subId.
     */
    public static CellInfoListener getInstance(TelephonyManager telephonyManager, int subId) {
        if (instance == null) {
            synchronized ("lock") {
                if (instance == null) {
                    instance = new CellInfoListener(telephonyManager, subId);
                }
            }
        }
        return instance;
    }

    public void setCallback(StringPairListener callback) {
        this.callback = callback;
    }

    private String lastCellKey;

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
        super.onCellInfoChanged(cellInfo);
        // The match below is a substring test on the CellInfo simple class name, so a hypothetical
        // value of "Lte" selects CellInfoLte, while "Cdma" would match both CellInfoCdma and
        // CellInfoWcdma.
        String networkType = CellInfoCollector.networkTypeOf(AppState.networkLabel);
        // The list passed in is not used; the full list is read again. A null or empty result
        // returns early, without the fallback collection below.
        List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
        if (cellInfos == null || cellInfos.size() == 0) {
            return;
        }
        boolean isMatch = false;
        // Stops at the first registered match. isMatch is overwritten on each pass, so if
        // updateCellInfo throws for a matched cell the loop goes on, and a later non-matching cell
        // leaves isMatch false, which starts the fallback.
        for (CellInfo info : cellInfos) {
            try {
                isMatch = info.isRegistered() && info.getClass().getSimpleName().contains(networkType);
                if (!isMatch) {
                    continue;
                }
                //更新小区信息
                updateCellInfo(info);
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a registered cell of the current generation isMatch is false and the cell info
        // is collected anew.
        if (!isMatch) {
            DebugLog.logError("没有主小区", AppState.networkLabel + "--" + networkType + "重新获取typG");
            TelephonyUtil.collectInfo(telephonyManager);
        }

    }

    /**
     * Dispatches on the concrete CellInfo type. Values that are not reported, or not read on older
     * API levels, stay Integer.MAX_VALUE and are stored as "" by formatCellValue.
     */
    private void updateCellInfo(CellInfo info) {
        if (info instanceof CellInfoGsm) {
            CellInfoGsm gsm = (CellInfoGsm) info;
            CellIdentityGsm cellIdentityGsm = gsm.getCellIdentity();
            int cid = cellIdentityGsm.getCid();
            int lac = cellIdentityGsm.getLac();
            // The frequency and BSIC getters exist only from API 24, so below that both stay at
            // the sentinel and are stored as empty strings.
            int arfcn = Integer.MAX_VALUE;
            int bsic = Integer.MAX_VALUE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                arfcn = cellIdentityGsm.getArfcn();
                bsic = cellIdentityGsm.getBsic();
            }
            int psc = cellIdentityGsm.getPsc();
            AppState.arfcn = formatCellValue(arfcn);
            AppState.bsic = formatCellValue(bsic);
            AppState.psc = formatCellValue(psc);
            // The comparison is on formatted strings, so AppState.lac and AppState.cid must not be
            // null. The callback fires only on a change, with (cid, lac); arfcn, bsic and psc
            // above are refreshed on every call.
            if (!AppState.lac.equals(formatCellValue(lac)) || !AppState.cid.equals(formatCellValue(cid))) {
                DebugLog.logError("gsmCid", AppState.lac + "," + AppState.cid + "-->" + lac + "," + cid);
                AppState.lac = formatCellValue(lac);
                AppState.cid = formatCellValue(cid);
                callback.onResult(formatCellValue(cid), formatCellValue(lac));
            }
            String infoStr = gsm.toString();
            DebugLog.logError("GSM", infoStr);
        } else if (info instanceof CellInfoWcdma) {
            CellInfoWcdma wcdma = (CellInfoWcdma) info;
            CellIdentityWcdma cellIdentityWcdma = wcdma.getCellIdentity();
            int lac = cellIdentityWcdma.getLac();
            int cid = cellIdentityWcdma.getCid();
            int uarfcn = Integer.MAX_VALUE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uarfcn = cellIdentityWcdma.getUarfcn();
            }
            int psc = cellIdentityWcdma.getPsc();
            AppState.uarfcn = formatCellValue(uarfcn);
            AppState.psc = formatCellValue(psc);
            // WCDMA shares the lac and cid fields with GSM, so moving between the two with equal
            // values reports nothing.
            if (!AppState.lac.equals(formatCellValue(lac)) || !AppState.cid.equals(formatCellValue(cid))) {
                DebugLog.logError("gsmCid", AppState.lac + "," + AppState.cid + "-->" + lac + "," + cid);
                AppState.lac = formatCellValue(lac);
                AppState.cid = formatCellValue(cid);
                callback.onResult(formatCellValue(cid), formatCellValue(lac));
            }
        } else if (info instanceof CellInfoCdma) {
            // CDMA identity is stored but never passed to the callback.
            CellInfoCdma cdma = (CellInfoCdma) info;
            CellIdentityCdma cellIdentityCdma = cdma.getCellIdentity();
            int basestationId = cellIdentityCdma.getBasestationId();
            int networkId = cellIdentityCdma.getNetworkId();
            int systemId = cellIdentityCdma.getSystemId();
            AppState.networkId = formatCellValue(networkId);
            AppState.baseStationId = formatCellValue(basestationId);
            AppState.systemId = formatCellValue(systemId);
        } else if (info instanceof CellInfoLte) {
            CellInfoLte lte = (CellInfoLte) info;
            CellIdentityLte cellIdentityLte = lte.getCellIdentity();
            int tac = cellIdentityLte.getTac();
            int pci = cellIdentityLte.getPci();
            int ci = cellIdentityLte.getCi();
            int earfcn = Integer.MAX_VALUE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                earfcn = cellIdentityLte.getEarfcn();
            }

            // Collects every integer, with an optional leading minus, from the signal strength's
            // text in order. For a hypothetical text "a=-95 b=-101 c=-11 d=30" the list is [-95,
            // -101, -11, 30], and list.get(1) is -101.
            List<Integer> list = new ArrayList<>();
            Pattern p = Pattern.compile("(\\-?)\\d+");
            Matcher m = p.matcher(lte.getCellSignalStrength().toString());

            while (m.find()) {
                list.add(Integer.parseInt(m.group()));
            }
            try {
                // rsrpMissing is true only when the reflective RSRP read in PhoneMonitor came back
                // empty, so these values fill in for it. Indexes 1 to 3 assume RSRP, RSRQ and
                // RSSNR are the second to fourth numbers. A shorter list throws, is logged below,
                // and leaves the fields not yet reached as they were.
                if (AppConstants.rsrpMissing) {
                    AppState.rsrp = formatCellValue(list.get(1));
                }
                if (AppConstants.rsrpMissing) {
                    AppState.rsrq = formatCellValue(list.get(2));
                }
                if (AppConstants.rsrpMissing) {
                    AppState.sinr = formatCellValue(list.get(3));
                }
            } catch (Exception e) {
                DebugLog.logError("测试华为Mate9类似的手机", e.getMessage());
            }
            AppState.pci = formatCellValue(pci);
            AppState.earfcn = formatCellValue(earfcn);
            // For LTE the change test uses eci and tac, and the callback receives the cell id with
            // null as its second value.
            if (!AppState.eci.equals(formatCellValue(ci))
                    || !AppState.tac.equals(formatCellValue(tac))) {
                AppState.tac = formatCellValue(tac);
                AppState.eci = formatCellValue(ci);
                callback.onResult(formatCellValue(ci), null);
            }
        }
    }

    /**
     * Maps the platform's Integer.MAX_VALUE sentinel to ""; any other value becomes its decimal
     * text, e.g. 1234 gives "1234" and -101 gives "-101".
     */
    private String formatCellValue(int value) {
        return Integer.MAX_VALUE == value ? "" : String.valueOf(value);
    }
}
