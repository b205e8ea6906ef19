/*
 * Loads GSM and LTE band tables from the Gsm.csv and Lte.csv assets once and answers which bands
 * contain a given channel number. getInstance builds the single instance and fills both lists
 * before returning it. The static lookups read that instance, so getInstance must run before
 * filterGsmBands or findLteBand. Each data row is split on commas and passed whole to the
 * ChannelInfo or CellDescriptor constructor.
 */
package com.hl.mromrs.util;

import android.content.Context;

import com.hl.mromrs.model.CellDescriptor;
import com.hl.mromrs.model.ChannelInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 小区频段配置类：加载 GSM，LTE频段配置文件，从文件中提取频点信息存到list中，方便后续使用
 */

public class CellBandConfig {
    private List<ChannelInfo> gsmBands = new ArrayList<>();
    private List<CellDescriptor> lteBands = new ArrayList<>();
    private Context context;
    public static CellBandConfig instance;

    /**
     * The context from the first call is kept; later calls ignore their argument.
     */
    public static CellBandConfig getInstance(Context context) {
        if (instance == null) {
            instance = new CellBandConfig(context);
            instance.loadGsmBands();
            instance.loadLteBands();
        }
        return instance;
    }

    public CellBandConfig(Context context) {
        this.context = context;
    }

    public List<ChannelInfo> getGsmBands() {
        return gsmBands;
    }

    public void setGsmBands(List<ChannelInfo> gsmBands) {
        this.gsmBands = gsmBands;
    }

    public List<CellDescriptor> getLteBands() {
        return lteBands;
    }

    public void setLteBands(List<CellDescriptor> lteBands) {
        this.lteBands = lteBands;
    }

    /**
     * Reads every line first, then drops the first as the header, so the asset must hold at least
     * that line. An IOException is printed and leaves whatever bands were already added.
     */
    private void loadGsmBands() {
        try (InputStream inputStream = context.getAssets().open("Gsm.csv")) {
            BufferedReader bfr = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            List<String> lineList = new ArrayList<>();
            String line = "";
            while ((line = bfr.readLine()) != null) {
                lineList.add(line);
            }
            // 跳过表头
            lineList.remove(0);
            for (String s : lineList) {
                String[] temp = s.split(",");
                ChannelInfo bandInfo = new ChannelInfo(temp);
                instance.gsmBands.add(bandInfo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadLteBands() {
        try (InputStream inputStream = context.getAssets().open("Lte.csv")) {
            BufferedReader bfr = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            List<String> lineList = new ArrayList<>();
            String line = "";
            while ((line = bfr.readLine()) != null) {
                lineList.add(line);
            }
            // 跳过表头
            lineList.remove(0);
            for (String s : lineList) {
                String[] temp = s.split(",");
                CellDescriptor bandInfo = new CellDescriptor(temp);
                instance.lteBands.add(bandInfo);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every band whose inclusive range holds arfcn, in file order; e.g. bands 0-124 and
     * 100-200 both match 110, and none match 300, which gives an empty list.
     */
    public static List<ChannelInfo> filterGsmBands(int arfcn) {
        List<ChannelInfo> array = new ArrayList<>();
        for (ChannelInfo bandInfo : instance.getGsmBands()) {
            if (arfcn >= bandInfo.getStartChannel() && arfcn <= bandInfo.getEndChannel()) {
                array.add(bandInfo);
            }
        }
        return array;
    }

    // 返回最后一个包含该频点的频段
    public static CellDescriptor findLteBand(int earfcn) {
        // Stays null when no range holds earfcn; both bounds are inclusive.
        CellDescriptor bandInfo = null;
        for (CellDescriptor band : instance.getLteBands()) {
            if (earfcn >= band.getFirstEarfcn() && earfcn <= band.getLastEarfcn()) {
                bandInfo = band;
            }
        }
        return bandInfo;
    }
}
