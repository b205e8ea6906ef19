/*
 * Reads the device's visible cells from TelephonyManager and keeps only those of the radio type
 * implied by AppState.networkLabel. Each kept cell becomes a CellSignal, with a name looked up in
 * CellDatabase. collectCells drives the flow: it clears the shared static cellInfoList, maps the
 * label to a type with networkTypeOf, passes each matching CellInfo to parseCellInfo, then hands
 * the list to the listener. parseCellInfo also copies matching cells into AppState string slots
 * through recordCell, using the cellCounter that collectCells advances before each parse. The
 * operator prefix for database keys is fixed once, in the constructor.
 */
package com.hl.mromrs.util;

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
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import com.hl.mromrs.db.CellDatabase;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.CellEntry;
import com.hl.mromrs.model.CellSignal;

import java.util.ArrayList;
import java.util.List;

public class CellInfoCollector {
    private TelephonyManager telephonyManager;
    private CellDatabase cellDatabase;
    /**
     * 1-based position of the cell being parsed within the current collectCells pass; it is reset
     * to 0 after the pass, so recordCell numbering restarts each time.
     */
    private int cellCounter = 0;
    private String operatorName;
    private CellInfoListener listener;
    /**
     * Shared by all instances and rebuilt in place on every collectCells call, so anyone holding
     * this list sees it change.
     */
    public static List<CellSignal> cellInfoList = new ArrayList<>();
    public static String currentNetworkType;

    public CellInfoCollector(TelephonyManager tm, CellDatabase cellDatabase) {
        telephonyManager = tm;
        this.cellDatabase = cellDatabase;
        // Must run before any parse, because every database lookup prefixes its key with
        // operatorName.
        detectOperator();
    }


    /**
     * Checks the network operator name for three operator labels in turn. When none is contained,
     * operatorName keeps its previous value, which is null on a new instance.
     */
    private void detectOperator() {
        String operator = telephonyManager.getNetworkOperatorName();
        if (operator.contains("移动")) {
            operatorName = "移动";
        } else if (operator.contains("联通")) {
            operatorName = "联通";
        } else if (operator.contains("电信")) {
            operatorName = "电信";
        }
    }

    public void setListener(CellInfoListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is notified only when getAllCellInfo returns a list, and it receives the same
     * static list object that the next call will clear.
     */
    public void collectCells() {
        cellInfoList.clear();
        DebugLog.logError("typeG", AppState.networkLabel);
        currentNetworkType = networkTypeOf(AppState.networkLabel);

        List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
        CellSignal cellSignal;
        if (cellInfos != null) {
            for (CellInfo item : cellInfos) {
                // Filters with a case-sensitive contains on the simple class name. "Cdma" matches
                // CellInfoCdma but not CellInfoWcdma, and "unknown" matches nothing, which leaves
                // the list empty while the listener is still called.
                if (item.getClass().getSimpleName().contains(currentNetworkType)) {
                    // Incremented before parsing so recordCell sees this cell's 1-based position.
                    cellCounter++;
                    cellSignal = parseCellInfo(item);
                    cellInfoList.add(cellSignal);
                }
            }
            cellCounter = 0;
            if (listener != null)
                listener.onCellInfoReady(cellInfoList);

        }
    }

    /**
     * Fills a fresh CellSignal for the cell's radio type: a network tag whose suffix depends on
     * isRegistered, area and cell codes, the channel on API 24 and up, the physical id and the dBm
     * level. It then looks the cell up by operator plus generation, channel and physical id. GSM,
     * WCDMA and LTE cells go through recordCell; for CDMA only the network tag is set. Any other
     * CellInfo subtype returns an empty CellSignal.
     */
    public CellSignal parseCellInfo(CellInfo cellInfo) {
        CellSignal cellSignal = new CellSignal();

        if (cellInfo instanceof CellInfoGsm) {
            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
            CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();

            // GSM identities seen under the "移动3G" label are tagged TD instead of GSM.
            if (AppState.networkLabel.equals("移动3G"))
                cellSignal.setNetwork(cellInfo.isRegistered() ? "TD/S" : "TD/N");
            else
                cellSignal.setNetwork(cellInfo.isRegistered() ? "GSM/S" : "GSM/N");

            cellSignal.setAreaCode(cellIdentityGsm.getLac());
            cellSignal.setCellCode(cellIdentityGsm.getCid());
            // The channel getters exist only from API 24. On older devices channel keeps its
            // initial value, and the lookup uses that value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cellSignal.setChannel(cellIdentityGsm.getArfcn());
                cellSignal.setPhysicalId(cellIdentityGsm.getBsic());
            }

            cellSignal.setLevel(cellSignalStrengthGsm.getDbm());
            // The key is operatorName plus "2G", with channel and physical id converted to
            // strings; a null result leaves the name and entry unset on the signal.
            CellEntry cellEntity = cellDatabase.findCellByChannel(operatorName + "2G",
                    String.valueOf(cellSignal.getChannel()),
                    String.valueOf(cellSignal.getPhysicalId()));
            if (cellEntity != null) {
                cellSignal.setCellName(cellEntity.getCellName());
                cellSignal.setCell(cellEntity);
            }

            recordCell(cellSignal);
        } else if (cellInfo instanceof CellInfoWcdma) {
            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();

            cellSignal.setNetwork(cellInfo.isRegistered()?"WCDMA/S":"WCDMA/N");
            cellSignal.setAreaCode(cellIdentityWcdma.getLac());
            cellSignal.setCellCode(cellIdentityWcdma.getCid());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cellSignal.setChannel(cellIdentityWcdma.getUarfcn());
            }

            cellSignal.setPhysicalId(cellIdentityWcdma.getPsc());
            cellSignal.setLevel(cellSignalStrengthWcdma.getDbm());

            CellEntry cellEntity = cellDatabase.findCellByChannel(operatorName + "3G",
                    String.valueOf(cellSignal.getChannel()),
                    String.valueOf(cellSignal.getPhysicalId()));
            if (cellEntity != null) {
                cellSignal.setCellName(cellEntity.getCellName());
                cellSignal.setCell(cellEntity);
            }
            recordCell(cellSignal);
        } else if (cellInfo instanceof CellInfoCdma) {
            CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
            CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
            CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();

            cellIdentityCdma.getBasestationId();
            cellIdentityCdma.getNetworkId();
            cellIdentityCdma.getSystemId();
            cellSignalStrengthCdma.getCdmaDbm();
            cellSignalStrengthCdma.getCdmaEcio();
            cellSignalStrengthCdma.getDbm();
            cellSignalStrengthCdma.getEvdoDbm();
            cellSignalStrengthCdma.getEvdoEcio();
            cellSignalStrengthCdma.getEvdoSnr();

            // The "电信2G" label tags the cell CDMA; any other label reaching this branch tags it
            // CDMA2000.
            if (AppState.networkLabel.equals("电信2G"))
                cellSignal.setNetwork(cellInfo.isRegistered()?"CDMA/S":"CDMA/N");
            else
                cellSignal.setNetwork(cellInfo.isRegistered()?"CDMA2000/S":"CDMA2000/N");

        } else if (cellInfo instanceof CellInfoLte) {
            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
            CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
            CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();

            cellSignal.setNetwork(cellInfo.isRegistered()?"LTE/S":"LTE/N");
            cellSignal.setAreaCode(cellIdentityLte.getTac());
            cellSignal.setCellCode(cellIdentityLte.getCi());

           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                cellSignal.setChannel(cellIdentityLte.getEarfcn());
            }

            cellSignal.setPhysicalId(cellIdentityLte.getPci());
            cellSignal.setLevel(cellSignalStrengthLte.getDbm());

            CellEntry cellEntity = cellDatabase.findCellByChannel(operatorName + "4G",
                    String.valueOf(cellSignal.getChannel()),
                    String.valueOf(cellSignal.getPhysicalId()));
            if (cellEntity != null) {
                cellSignal.setCellName(cellEntity.getCellName());
                cellSignal.setCell(cellEntity);
            }
            recordCell(cellSignal);

        }

        return cellSignal;
    }

    /**
     * Maps a network label to the fragment matched against CellInfo class names; for example
     * "联通3G" gives "Wcdma" and "电信4G" gives "Lte". Labels outside the switch fall back to
     * guessNetworkType.
     */
    public static String networkTypeOf(String networkG) {
        String typeG;
        switch (networkG) {
            case "移动2G":
            case "联通2G":
            case "移动3G":
                typeG = "Gsm";
                break;
            case "联通3G":
                typeG = "Wcdma";
                break;
            case "电信3G":
            case "电信2G":
                typeG = "Cdma";
                break;
            case "电信4G":
            case "移动4G":
            case "联通4G":
                typeG = "Lte";
                break;
            default:
                typeG = guessNetworkType(networkG);
                break;
        }
        return typeG;
    }

    /**
     * Any label containing "2G" or "3G" yields "Gsm", "4G" yields "Lte", and anything else yields
     * "unknown", which matches no cell class. The checks run in that order, so a label containing
     * both "2G" and "4G" yields "Gsm".
     */
    private static String guessNetworkType(String networkG) {
        String typeG;
        if (networkG.contains("2G")) {
            typeG = "Gsm";
        } else if (networkG.contains("3G")) {
            typeG = "Gsm";
        } else if (networkG.contains("4G")) {
            typeG = "Lte";
        } else
            typeG = "unknown";
        return typeG;
    }

    /**
     * 按当前小区序号（第2至第7个）保存小区信息
     */
    private void recordCell(CellSignal cellSignal) {
        // The first matching cell of a pass (counter 1) and any cell past the seventh are not
        // stored; for example the third cell parsed fills AppState.cellInfo3.
        switch (cellCounter) {
            case 2:
                AppState.cellInfo2 = cellSignal.toString();
                break;
            case 3:
                AppState.cellInfo3 = cellSignal.toString();
                break;
            case 4:
                AppState.cellInfo4 = cellSignal.toString();
                break;
            case 5:
                AppState.cellInfo5 = cellSignal.toString();
                break;
            case 6:
                AppState.cellInfo6 = cellSignal.toString();
                break;
            case 7:
                AppState.cellInfo7 = cellSignal.toString();
                break;
            default:
                break;
        }
    }

    /**
     * Integer.MAX_VALUE is what the platform's cell getters report for an unavailable field, so
     * that case becomes an empty string and any other value becomes its decimal text.
     */
    private String intOrEmpty(int value) {
        String result;
        if (Integer.MAX_VALUE == value) {
            result = "";
        } else {
            result = String.valueOf(value);
        }
        return result;
    }

    /**
     * Receives the filtered cell list at the end of each collectCells pass that got a non-null
     * cell list.
     */
    public interface CellInfoListener {
        void onCellInfoReady(List<CellSignal> cellInfoList);
    }
}
