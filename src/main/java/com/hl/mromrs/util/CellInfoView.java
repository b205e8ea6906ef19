/*
 * Builds the text of a cell information panel and writes it into a fixed grid of TextViews. The
 * sources are the shared AppState fields, the phone position in NetworkUtils and an optional cell
 * record. showCellInfo first calls updateFields, which recomputes every label into the instance
 * fields, then picks a layout from AppState.networkLabel; labels its switch does not list go to
 * showByContainedType. Each label has the form "TAG:value", with "--" for an empty value, and
 * parseValue reads the value back so later steps can test and reuse it. Values taken from the cell
 * record carry the suffix (工参).
 */
package com.hl.mromrs.util;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.CellDescriptor;
import com.hl.mromrs.model.CellEntry;
import com.hl.mromrs.model.ChannelInfo;

import java.util.List;

public class CellInfoView {
    private TextView titleView, cellNameView;
    private List<LinearLayout> rows;
    /**
     * Flat list of field views that the layouts fill three per row: indexes 0 to 2 go with
     * rows.get(0), 3 to 5 with row 1, 6 to 8 with row 2 and 9 to 11 with row 3. The LTE layout
     * therefore needs at least twelve views and four rows.
     */
    private List<TextView> fieldViews;
    /**
     * Label strings that updateFields caches and the display methods read. Each is rebuilt on
     * every call except cellNameText, which keeps its previous value when there is no current
     * cell.
     */
    private String title, cellNameText, idText, lacText, cidText, bcchText, bsicText, arfcnText, uarfcnText,
            pscText, bidText, sidText, nidText, tacText, earfcnText, enodebText, ciText, pciText, gsmBandText,
            lteBandText, latitudeText, longitudeText,
            rsrpText, rsrqText, sinrText, rxLevText, tdScdmaDbmText, cdmaRxPowerText, cdmaEcIoText,
            cdma2000RxPowerText, cdma2000EcIoText, cdma2000SinrText;
    private LatLng phoneLatLng, cellLatLng;
    private Double distanceKm;
    /**
     * When false, the signal labels are blanked or their whole row is hidden, depending on the
     * layout.
     */
    private boolean showSignal;


    public CellInfoView(TextView titleView, TextView cellNameView, List<LinearLayout> rows, List<TextView> fieldViews, boolean showSignal) {
        this.titleView = titleView;
        this.cellNameView = cellNameView;
        this.rows = rows;
        this.fieldViews = fieldViews;
        this.showSignal = showSignal;
    }

    /**
     * Recomputes all labels from AppState, then lets the cell record fill in EARFCN/BCCH and
     * PCI/BSIC when the live values are empty. The order of steps matters: the band lookups, the
     * PCI check and the fallbacks read back labels built just before them through parseValue.
     */
    private void updateFields(CellEntry currentCell) {
        // An empty mcc hides the whole ID, even when mnc is set.
        idText = "ID:" + AppState.mcc + "-" + AppState.mnc;
        if (AppState.mcc.equals("")) {
            idText = "ID:--";
        }
        lacText = formatLabel("LAC", AppState.lac);
        cidText = formatLabel("CID", AppState.cid);
        bcchText = formatLabel("BCCH",AppState.arfcn);
        // The band lookup runs only for a present BCCH. The first matching channel entry wins, and
        // the band name is the text before the first comma of its description.
        if(!parseValue(bcchText).equals("--")) {
            Integer arfcn = Integer.valueOf(parseValue(bcchText));
            List<ChannelInfo> options = CellBandConfig.filterGsmBands(arfcn);
            if (options.size() > 0) {
                ChannelInfo chosen = options.get(0);
                String bandName = chosen.describeChannel(arfcn).split(",")[0];
                gsmBandText = "BAND:" + bandName;
            } else {
                gsmBandText = "BAND:--";
            }
        }else {
            gsmBandText = "BAND:--";
        }
        bsicText = formatLabel("BSIC",AppState.bsic);
        if (!parseValue(bsicText).equals("--")) {
            // The octal form is appended after the decimal one, so a BSIC of 12 gives
            // "BSIC:12(14)".
            int bsic = Integer.parseInt(parseValue(bsicText));
            String bsicOct = Integer.toOctalString(bsic);
            bsicText = bsicText + "("+ bsicOct +")";
        }
        arfcnText = formatLabel("ARFCN",AppState.arfcn);
        uarfcnText = formatLabel("UARFCN",AppState.uarfcn);
        pscText = formatLabel("PSC",AppState.psc);
        bidText = formatLabel("BID",AppState.baseStationId);
        sidText = formatLabel("SID",AppState.systemId);
        nidText = formatLabel("NID",AppState.networkId);
        earfcnText = formatLabel("EARFCN",AppState.earfcn);
        if(!parseValue(earfcnText).equals("--")) {
            Integer earfcn = Integer.valueOf(parseValue(earfcnText));
            // A null descriptor means no LTE band matches this EARFCN, so the band label stays
            // "BAND:--".
            CellDescriptor desc = CellBandConfig.findLteBand(earfcn);
            if (desc != null) {
                String bandName = desc.formatLine(earfcn).split(",")[0];
                lteBandText = "BAND:" + bandName;
            } else {
                lteBandText = "BAND:--";
            }
        }else {
            lteBandText = "BAND:--";
        }
        tacText = formatLabel("TAC",AppState.tac);
        pciText = formatLabel("PCI",AppState.pci);
        if (!parseValue(pciText).equals("--")) {
            Integer pci = Integer.valueOf(parseValue(pciText));
            // A PCI above 503 is out of range: treat PCI and TAC as swapped
            if (pci > 503) {
                // Example: PCI 12345 with TAC 300 becomes "PCI:300" and "TAC:12345". If TAC was
                // empty, the PCI shows "PCI:--".
                pciText = "PCI:" + parseValue(tacText);
                tacText = "TAC:" + pci;
            }
        }
        if (!AppState.eci.equals("")) {
            // The ECI is split into an eNodeB part (ECI / 256) and a cell part (ECI % 256); for
            // example, 26625 gives Enodeb:104 and CI:1.
            int ci = Integer.parseInt(AppState.eci);
            enodebText = "Enodeb:" + ci / 256;
            ciText = "CI:" + ci % 256;
        }else {
            enodebText = "Enodeb:--";
            ciText = "CI:--";
        }
        // A null latitude means no phone position. Then there is no distance, and the cell name
        // line shows "距离:--".
        if (NetworkUtils.latitude == null) {
            phoneLatLng = null;
            latitudeText = "纬度:--";
            longitudeText = "经度:--";
        }else {
            latitudeText = "纬度:" + NetworkUtils.latitude;
            longitudeText = "经度:" + NetworkUtils.longitude;
            // The phone's GPS position is converted to Baidu map coordinates so that it can be
            // measured against the cell's BD latitude and longitude.
            phoneLatLng = convertGpsToBd(NetworkUtils.latitude,NetworkUtils.longitude);
        }
        if (currentCell != null) {
            cellNameView.setVisibility(View.VISIBLE);
            cellLatLng = new LatLng(currentCell.getBdLat(), currentCell.getBdLon());
            if (phoneLatLng != null) {
                // DistanceUtil returns metres, so dividing by 1000 gives kilometres; 1530 m shows
                // as "1.53Km".
                distanceKm = DistanceUtil.getDistance(phoneLatLng, cellLatLng) / 1000;
                cellNameText = String.format("小区名:%s(工参)\n距离:%.2fKm",
                        currentCell.getCellName(), distanceKm);
            }else {
                cellNameText = String.format("小区名:%s(工参)\n距离:--",
                        currentCell.getCellName());
            }
            // With no live EARFCN, the record's EARFCN is shown as both EARFCN and BCCH, replacing
            // any live BCCH. Each band label changes only when its lookup finds a match; otherwise
            // it keeps the value set above.
            if (parseValue(earfcnText).equals("--")) {
                earfcnText = "EARFCN:" + currentCell.getEarfcn() + "(工参)";
                int arfcn = currentCell.getEarfcn();
                bcchText = "BCCH:" + arfcn + "(工参)";
                List<ChannelInfo> options = CellBandConfig.filterGsmBands(arfcn);
                if (options.size() > 0) {
                    ChannelInfo chosen = options.get(0);
                    String bandName = chosen.describeChannel(arfcn).split(",")[0];
                    gsmBandText = "BAND:" + bandName;
                }
                CellDescriptor desc = CellBandConfig.findLteBand(arfcn);
                if (desc != null) {
                    String bandName = desc.formatLine(arfcn).split(",")[0];
                    lteBandText = "BAND:" + bandName;
                }
            }
            if (parseValue(pciText).equals("--")) {
                int pci = currentCell.getPci();
                pciText = "PCI:" + pci + "(工参)";
                // The PCI's decimal digits are parsed as octal, matching the "decimal(octal)" BSIC
                // form above, so a PCI of 14 gives "BSIC:12(14)(工参)". Digits 8 or 9 throw; the
                // exception is printed and the BSIC label stays as built above.
                try {
                    // the stored value is read as the octal form of the BSIC
                    int bsic = Integer.valueOf(String.valueOf(currentCell.getPci()), 8);
                    bsicText = "BSIC:" + bsic + "(" + pci + ")(工参)";
                }catch (Exception th) {
                    th.printStackTrace();
                }
            }
        }else {
            // The name line is hidden; cellNameText keeps its last value but is not shown.
            cellNameView.setVisibility(View.GONE);
        }
        rsrpText = formatLabel("RSRP",AppState.rsrp);
        rsrqText = formatLabel("RSRQ",AppState.rsrq);
        // -99 marks a missing SINR, so a reading of exactly -99 also shows as "--".
        double sinr = -99;
        if (!AppState.sinr.equals("")) {
            sinr = Double.parseDouble(AppState.sinr);
            if (AppConstants.useTenthDbmScale) {
                // With the tenth-of-a-unit scale, a raw "125" becomes 12.5 and prints as "12.5".
                sinr = sinr / 10;
            }
        }
        sinrText = formatLabel("SINR", sinr == -99 ? "--" : String.format("%.1f", sinr));

        rxLevText = formatLabel("SIGN",AppState.rxLev);
        tdScdmaDbmText = formatLabel("SIGN",AppState.tdScdmaDbm);
        cdmaRxPowerText = formatLabel("RX_POWER",AppState.cdmaDbm);
        cdmaEcIoText = formatLabel("EC/IO",AppState.cdmaEcio);
        cdma2000RxPowerText = formatLabel("RX_POWER",AppState.evdoDbm);
        cdma2000EcIoText = formatLabel("EC/IO",AppState.evdoEcio);
        cdma2000SinrText = formatLabel("SINR",AppState.evdoSnr);
    }

    /**
     * Both strings must parse as doubles. The converter treats the input as GPS coordinates and
     * returns the point in Baidu map coordinates.
     */
    private LatLng convertGpsToBd(String lat, String lon) {
        /**
         * GPS坐标转百度坐标
         */
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        converter.coord(latLng);
        return converter.convert();
    }

    /**
     * An empty value becomes "--", so parseValue returns "--" for missing fields. The value itself
     * must not be null.
     */
    private String formatLabel(String tag, String value) {
        return tag + ":" + (value.equals("") ? "--" : value);
    }

    /**
     * Returns the text between the first and second colon, or "--" when nothing follows the first
     * colon. For example, "BSIC:12(14)" yields "12(14)" and "TAC:" yields "--".
     */
    private String parseValue(String field) {
        String[] pair = field.split(":");
        if (pair.length > 1) {
            return pair[1];
        }
        return "--";
    }

    /**
     * Refreshes every label first, so the layouts below always show current values. The switch
     * matches the network label exactly, and any label not listed goes to showByContainedType; the
     * label must not be null.
     */
    public void showCellInfo() {
        updateFields(AppState.currentCell);
        switch (AppState.networkLabel) {
            // GSM layout: identity in row 0, BCCH, BSIC and band in row 1, position and signal in
            // row 2, with row 3 hidden.
            case "移动2G":
            case "联通2G":
                title = "GSM基站信息";
                titleView.setText(title);
                cellNameView.setText(cellNameText);
                rows.get(0).setVisibility(View.VISIBLE);
                fieldViews.get(0).setText(idText);
                fieldViews.get(1).setText(lacText);
                fieldViews.get(2).setText(cidText);
                rows.get(1).setVisibility(View.VISIBLE);
                fieldViews.get(3).setText(bcchText);
                fieldViews.get(4).setText(bsicText);
                fieldViews.get(5).setText(gsmBandText);
                rows.get(2).setVisibility(View.VISIBLE);
                fieldViews.get(6).setText(latitudeText);
                fieldViews.get(7).setText(longitudeText);
                fieldViews.get(8).setText(showSignal ? rxLevText : "");
                rows.get(3).setVisibility(View.GONE);
                break;
            case "移动3G":
                title = "TD-SCDMA基站信息";
                titleView.setText(title);
                cellNameView.setText(cellNameText);
                rows.get(0).setVisibility(View.VISIBLE);
                fieldViews.get(0).setText(idText);
                fieldViews.get(1).setText(lacText);
                // The 3G CID is reduced modulo 65536, keeping its low 16 bits; for example,
                // 13107201 shows as CID:1.
                String cid = "CID:--";
                if (!AppState.cid.equals("")) {
                    int sId = Integer.parseInt(AppState.cid);
                    cid = "CID:" + String.valueOf(sId % 65536);
                }
                fieldViews.get(2).setText(cid);
                rows.get(1).setVisibility(View.VISIBLE);
                fieldViews.get(3).setText(arfcnText);
                fieldViews.get(4).setText(pscText);
                fieldViews.get(5).setText("");
                rows.get(2).setVisibility(View.VISIBLE);
                fieldViews.get(6).setText(latitudeText);
                fieldViews.get(7).setText(longitudeText);
                // The TD-SCDMA signal reads tdScdmaDbm, while the WCDMA branch below uses rxLev.
                fieldViews.get(8).setText(showSignal ? tdScdmaDbmText : "");
                rows.get(3).setVisibility(View.GONE);
                break;
            case "联通3G":
                title = "WCDMA基站信息";
                titleView.setText(title);
                cellNameView.setText(cellNameText);
                rows.get(0).setVisibility(View.VISIBLE);
                fieldViews.get(0).setText(idText);
                fieldViews.get(1).setText(lacText);
                cid = "CID:--";
                if (!AppState.cid.equals("")) {
                    int sId = Integer.parseInt(AppState.cid);
                    cid = "CID:" + String.valueOf(sId % 65536);
                }
                fieldViews.get(2).setText(cid);
                rows.get(1).setVisibility(View.VISIBLE);
                fieldViews.get(3).setText(uarfcnText);
                fieldViews.get(4).setText(pscText);
                fieldViews.get(5).setText("");
                rows.get(2).setVisibility(View.VISIBLE);
                fieldViews.get(6).setText(latitudeText);
                fieldViews.get(7).setText(longitudeText);
                fieldViews.get(8).setText(showSignal ? rxLevText : "");
                rows.get(3).setVisibility(View.GONE);
                break;
            case "移动4G":
            case "联通4G":
            case "电信4G":
                title = "LTE基站信息";
                titleView.setText(title);
                cellNameView.setText(cellNameText);
                rows.get(0).setVisibility(View.VISIBLE);
                fieldViews.get(0).setText(idText);
                fieldViews.get(1).setText(tacText);
                fieldViews.get(2).setText(earfcnText);
                rows.get(1).setVisibility(View.VISIBLE);
                fieldViews.get(3).setText(enodebText);
                fieldViews.get(4).setText(ciText);
                fieldViews.get(5).setText(pciText);
                rows.get(2).setVisibility(View.VISIBLE);
                fieldViews.get(6).setText(lteBandText);
                fieldViews.get(7).setText(latitudeText);
                fieldViews.get(8).setText(longitudeText);
                // Only the LTE layouts fill indexes 9 to 11, and here only row 3 depends on
                // showSignal.
                rows.get(3).setVisibility(showSignal ? View.VISIBLE : View.GONE);
                fieldViews.get(9).setText(rsrpText);
                fieldViews.get(10).setText(rsrqText);
                fieldViews.get(11).setText(sinrText);
                break;
            case "电信3G":
                title = "CDMA2000基站信息";
                titleView.setText(title);
                cellNameView.setText(cellNameText);
                rows.get(0).setVisibility(View.VISIBLE);
                fieldViews.get(0).setText(idText);
                fieldViews.get(1).setText(bidText);
                fieldViews.get(2).setText(sidText);
                rows.get(1).setVisibility(View.VISIBLE);
                fieldViews.get(3).setText(nidText);
                fieldViews.get(4).setText(latitudeText);
                fieldViews.get(5).setText(longitudeText);
                // The CDMA layouts put their signal values in row 2 and hide that whole row when
                // showSignal is false.
                rows.get(2).setVisibility(showSignal ? View.VISIBLE : View.GONE);
                fieldViews.get(6).setText(cdma2000RxPowerText);
                fieldViews.get(7).setText(cdma2000EcIoText);
                fieldViews.get(8).setText(cdma2000SinrText);
                rows.get(3).setVisibility(View.GONE);
                break;
            case "电信2G":
                title = "CDMA基站信息";
                titleView.setText(title);
                cellNameView.setText(cellNameText);
                rows.get(0).setVisibility(View.VISIBLE);
                fieldViews.get(0).setText(idText);
                fieldViews.get(1).setText(bidText);
                fieldViews.get(2).setText(sidText);
                rows.get(1).setVisibility(View.VISIBLE);
                fieldViews.get(3).setText(nidText);
                fieldViews.get(4).setText(latitudeText);
                fieldViews.get(5).setText(longitudeText);
                rows.get(2).setVisibility(showSignal ? View.VISIBLE : View.GONE);
                fieldViews.get(6).setText(cdmaRxPowerText);
                fieldViews.get(7).setText(cdmaEcIoText);
                // The CDMA 2G layout shows only two signal values, so the third field is cleared.
                fieldViews.get(8).setText("");
                rows.get(3).setVisibility(View.GONE);
                break;
            default:
                showByContainedType();
                break;
        }
    }

    /**
     * Substrings are tested in the order 2G, 3G, 4G, so a label that contains more than one is
     * shown by the first match.
     */
    private void showByContainedType() {
        if (AppState.networkLabel.contains("2G")) {
            title = "GSM基站信息";
            titleView.setText(title);
            cellNameView.setText(cellNameText);
            rows.get(0).setVisibility(View.VISIBLE);
            fieldViews.get(0).setText(idText);
            fieldViews.get(1).setText(lacText);
            fieldViews.get(2).setText(cidText);
            rows.get(1).setVisibility(View.VISIBLE);
            fieldViews.get(3).setText(bcchText);
            fieldViews.get(4).setText(bsicText);
            fieldViews.get(5).setText(gsmBandText);
            rows.get(2).setVisibility(View.VISIBLE);
            fieldViews.get(6).setText(latitudeText);
            fieldViews.get(7).setText(longitudeText);
            fieldViews.get(8).setText(showSignal ? rxLevText : "");
            rows.get(3).setVisibility(View.GONE);
        }else if (AppState.networkLabel.contains("3G")) {
            title = "3G基站信息";
            titleView.setText(title);
            cellNameView.setText(cellNameText);
            rows.get(0).setVisibility(View.VISIBLE);
            fieldViews.get(0).setText(idText);
            fieldViews.get(1).setText(lacText);
            String cid = "CID:--";
            if (!AppState.cid.equals("")) {
                int sId = Integer.parseInt(AppState.cid);
                cid = "CID:" + String.valueOf(sId % 65536);
            }
            fieldViews.get(2).setText(cid);
            rows.get(1).setVisibility(View.VISIBLE);
            // Labels containing 移动 use the ARFCN label; all others use the UARFCN label.
            fieldViews.get(3).setText(AppState.networkLabel.contains("移动")?arfcnText:uarfcnText);
            fieldViews.get(4).setText(pscText);
            // Unlike the exact-label 3G layouts, the signal goes in the third field of row 1 here,
            // and the last field of row 2 is cleared.
            fieldViews.get(5).setText(showSignal ? tdScdmaDbmText : "");
            rows.get(2).setVisibility(View.VISIBLE);
            fieldViews.get(6).setText(latitudeText);
            fieldViews.get(7).setText(longitudeText);
            fieldViews.get(8).setText("");
            rows.get(3).setVisibility(View.GONE);
        }else if (AppState.networkLabel.contains("4G")) {
            title = "LTE基站信息";
            titleView.setText(title);
            cellNameView.setText(cellNameText);
            rows.get(0).setVisibility(View.VISIBLE);
            fieldViews.get(0).setText(idText);
            fieldViews.get(1).setText(tacText);
            fieldViews.get(2).setText(earfcnText);
            rows.get(1).setVisibility(View.VISIBLE);
            fieldViews.get(3).setText(enodebText);
            fieldViews.get(4).setText(ciText);
            fieldViews.get(5).setText(pciText);
            rows.get(2).setVisibility(View.VISIBLE);
            fieldViews.get(6).setText(lteBandText);
            fieldViews.get(7).setText(latitudeText);
            fieldViews.get(8).setText(longitudeText);
            rows.get(3).setVisibility(showSignal ? View.VISIBLE : View.GONE);
            fieldViews.get(9).setText(rsrpText);
            fieldViews.get(10).setText(rsrqText);
            fieldViews.get(11).setText(sinrText);
        }else {
            // Unknown labels hide all four rows; the cell name view keeps whatever text and
            // visibility updateFields left.
            titleView.setText("未知基站信息");
            rows.get(0).setVisibility(View.GONE);
            rows.get(1).setVisibility(View.GONE);
            rows.get(2).setVisibility(View.GONE);
            rows.get(3).setVisibility(View.GONE);
        }
    }
}
