/*
 * Checks helpers that the recording, map and upload jobs all use, without any screen. CsvRecorder
 * is fed through static AppState fields, and its file is read back both through readRecords and as
 * raw lines so the column layout is pinned. CellBandConfig is probed on both sides of each
 * channel-range edge. DbManager is checked for its seeded legends and for the way the upload flag
 * and renames shape the per-user upload queue.
 */
package com.hl.mromrs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.Legend;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.TestParams;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.CellBandConfig;
import com.hl.mromrs.util.CsvRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The shared rules the jobs rest on: the CSV record, the band tables, the LitePal store.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    @After
    public void reset() {
        AppConstants.isLogging = false;
        AppState.rsrp = "";
        AppState.sinr = "";
        AppState.networkTypeName = "";
    }

    @Test
    public void recordedRowsReadBackByColumnAndClearTheirEvent() throws Exception {
        AppState.rsrp = "-95";
        AppState.sinr = "12";
        AppState.networkTypeName = "LTE";
        // appendLog consumes this timestamp: the first row keeps it and the field is empty
        // afterwards.
        AppState.logTimestamp = "20261216 10:00:00.000";
        CsvRecorder recorder = new CsvRecorder(RuntimeEnvironment.getApplication(), "rules", CsvRecorder.TestType.roadTest);
        recorder.appendLog();
        assertEquals("", AppState.logTimestamp);
        // With isLogging set, the next row carries the result status as an extra column, and
        // appendLog clears that status too.
        AppConstants.isLogging = true;
        AppState.resultStatus = "通话建立";
        recorder.appendLog();

        // Two rows come back for two appends, so readRecords skips the header line.
        List<TestParams> rows = recorder.readRecords(recorder.getFilePath());
        assertEquals(2, rows.size());
        assertEquals("20261216 10:00:00.000", rows.get(0).getTime());
        assertEquals("LTE", rows.get(0).getNetworkType());
        assertEquals("-95", rows.get(0).getRsrp());
        assertEquals("12", rows.get(0).getSinr());
        List<String> lines = Files.readAllLines(Paths.get(recorder.getFilePath()), StandardCharsets.UTF_8);
        // The limit -1 keeps trailing empty fields, so empty last columns still count in these
        // lengths.
        String[] header = lines.get(0).split(",", -1);
        // The first row has 33 fields; the header has as many fields as the second row, which has
        // an index 33, so the first row is one column shorter.
        assertEquals(33, lines.get(1).split(",", -1).length);
        String[] vipRow = lines.get(2).split(",", -1);
        assertEquals(header.length, vipRow.length);
        assertEquals("通话建立", vipRow[33]);
        assertEquals("", AppState.resultStatus);
    }

    @Test
    public void bandLookupsUseInclusiveChannelRanges() {
        // Both channel edges are inclusive: 1200 and 1949 map to band 3, and 1950 maps to no band.
        assertEquals(3, CellBandConfig.findLteBand(1200).getBandNumber());
        assertEquals(3, CellBandConfig.findLteBand(1949).getBandNumber());
        assertNull(CellBandConfig.findLteBand(1950));
        assertEquals("3(1800),FDD,1300/19300,1815/1720 MHz", CellBandConfig.findLteBand(1300).formatLine(1300));
        assertEquals("DCS1800,600,1727.8/1822.8 MHz", CellBandConfig.filterGsmBands(600).get(0).describeChannel(600));
        // The GSM upper edge is inclusive as well: channel 124 finds one band and 125 finds none.
        assertEquals(1, CellBandConfig.filterGsmBands(124).size());
        assertTrue(CellBandConfig.filterGsmBands(125).isEmpty());
    }

    @Test
    public void storeKeepsDefaultLegendsAndTheUploadQueue() {
        DbManager db = DbManager.getInstance();
        Legend rxlev = db.findLegendByType("rxlev", Legend.class);
        // The rxlev legend is seeded with AppConstants.rxlevLevels and colorsSecondary even though
        // no test saved it.
        assertArrayEquals(AppConstants.rxlevLevels, rxlev.getValues());
        assertArrayEquals(AppConstants.colorsSecondary, rxlev.getColors());

        // Three logs are saved, "a" and "b" for user u1 and "c" for u2.
        for (String[] row : new String[][]{{"a", "u1"}, {"b", "u1"}, {"c", "u2"}}) {
            LogTable log = new LogTable();
            log.setName(row[0]);
            log.setUserName(row[1]);
            log.setType("road");
            db.saveLogTable(log);
        }
        db.setLogTableUpload(true, "a", new LogTable());
        // The new name comes first: "b" becomes "b2".
        db.renameLogTable("b2", "b", new LogTable());
        List<String> queue = new ArrayList<>();
        for (LogTable log : db.findByUserNameAndUpload("u1", false, LogTable.class)) {
            queue.add(log.getName() + ":" + log.getType());
        }
        // The u1 queue holds only b2, because "a" is flagged as uploaded and "c" belongs to u2.
        assertEquals(List.of("b2:road"), queue);
        db.setLogTableUpload(false, "a", new LogTable());
        // Clearing the flag puts "a" back, so u1 again has two unsent logs.
        assertEquals(2, db.findByUserNameAndUpload("u1", false, LogTable.class).size());
    }
}
