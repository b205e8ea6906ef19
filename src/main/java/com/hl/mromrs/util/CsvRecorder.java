/*
 * Records test results as UTF-8 CSV rows in a file chosen by test type and name, and later
 * rewrites or reads them back. The constructor resolves the directory, builds the path and, only
 * for a new file, writes the header row; appendLog then adds one row per call from the shared
 * AppState record and clears that record. scaleCoordinates reloads every data row and rewrites the
 * file with scaled BD_LAT/BD_LON values, while readRecords parses any given CSV path into
 * TestParams. renameFile and deleteFile act on the same File object that the writers use through
 * filePath.
 */
package com.hl.mromrs.util;

import android.content.Context;
import android.graphics.PointF;
import android.os.Environment;
import android.util.Log;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.TestParams;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 测试结果记录器
 */
public class CsvRecorder {

    /**
     * Shared recorder handed out by getInstance; it is created once and never cleared here.
     */
    private static CsvRecorder instance;
    private Context context;
    private String directory;
    private String filePath;

    /**
     * Kept in step with filePath: renameFile replaces both together, so appends and rewrites after
     * a rename go to the new file.
     */
    private File file;

    // 输出列
    private String[] csvHeaders = new String[]{
            "TIME",
            "VERSION",
            "SIM",
            "LAT",
            "LON",
            "BD_LAT",
            "BD_LON",
            "MCC",
            "MNC",
            "TYPE",
            "TAC",
            "PCI",
            "ECI",
            "EARFCN",
            "RSRP",
            "RSRQ",
            "SINR",
            "CQI",
            "LAC",
            "CI",
            "RXLEV",
            "ARFCN",
            "BSIC",
            "PSC",
            "UARFCN",
            "NID",
            "BID",
            "SID",
            "CDMADBM",
            "CDMAECIO",
            "EVDODBM",
            "EVDOECIO",
            "EVDOSNR",
            "EVENT",
            "UPLOAD_SPEED",
            "UPLOAD_DATA",
            "UPLOAD_TIME",
            "DOWNLOAD_SPEED",
            "DOWNLOAD_DATA",
            "DOWNLOAD_TIME",
            "CONNECT_STATE",
            "N1",
            "N2",
            "N3",
            "N4",
            "N5",
            "N6"
    };

    /**
     * 测试类型
     */
    public static enum TestType {
        /**
         * Each value selects one StorageUtil directory in initPath.
         */
        roadTest,
        indoorTest,
        dtTest,
        cqtTest;
    }

    /**
     * Leaves context, filePath and file null, so appendLog, scaleCoordinates, deleteFile and
     * renameFile need the three-argument constructor.
     */
    public CsvRecorder() {
    }

    public CsvRecorder(Context context, String fileName, TestType testType) {
        this.context = context;
        initPath(fileName, testType);
    }

    /**
     * 获取测试结果记录器
     */
    public static CsvRecorder getInstance(Context context, String fileName, TestType testType) {
        // The arguments only matter on the first call; once the instance exists, a different name
        // or test type is ignored and the first file keeps being used.
        if (instance == null) {
            instance = new CsvRecorder(context, fileName, testType);
        }

        return instance;
    }

    public String getFilePath() {
        return filePath;
    }

    /***
     * 初始化文件路径，文件不存在时创建并写入列名
     *
     * @param fileName
     */
    private void initPath(String fileName, TestType testType) {

        switch (testType) {
            case roadTest:
                directory = StorageUtil.init(context).getRoadTestDir();
                break;
            case dtTest:
                directory = StorageUtil.init(context).getDtTestDir();
                break;
            case indoorTest:
                directory = StorageUtil.init(context).getIndoorTestDir();
                break;
            case cqtTest:
                directory = StorageUtil.init(context).getCqtTestDir();
                break;
            default:
                directory = Environment.getExternalStorageDirectory().getPath();
        }

        // Example: name "route1" in directory D gives D/route1.csv; ".csv" is always appended, so
        // a name already ending in ".csv" gets it twice.
        filePath = directory + File.separator + fileName + ".csv";

        file = new File(filePath);

        // The header is written only for a new file, so reopening an existing name keeps appending
        // to its rows without a second header.
        if (!file.exists()) {
            try {
                // createNewFile makes the empty file first and writeHeader then writes the column
                // names as its first row; if an IOException occurs here, the file may be left
                // without a header.
                file.createNewFile();
                writeHeader(csvHeaders);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写头(列名)
     */
    private void writeHeader(String[] headers) {
        try {
            // Opened by path without append mode, so whatever the file held is replaced by the
            // header alone; suitable only for a new or empty file.
            CsvWriter csvWriter = new CsvWriter(filePath, ',', Charset.forName("UTF-8"));

            csvWriter.writeRecord(headers);

            csvWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("csv写入异常", e.getMessage());
        }

    }

    /**
     * 新增一条记录
     */
    public void appendLog() {

        try {
            // Append mode keeps earlier rows; a writer is opened and closed on every call, so each
            // row is flushed before the method returns.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, true), "UTF-8"), 1024);

            CsvWriter csvWriter = new CsvWriter(bw, ',');

            // With AppConstants.isLogging set the extended record is written, otherwise the basic
            // one.
            String[] strings = AppConstants.isLogging ? AppState.getExtendedRecord() : AppState.getRecord();

            // The true flag keeps leading and trailing spaces inside fields.
            csvWriter.writeRecord(strings, true);

            csvWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.logError("csv写入异常", e.getMessage());
        } finally {
            // Runs even when writing fails, so a failed row is dropped rather than carried into
            // the next append.
            AppState.clearRecord();
        }
    }

    /**
     * 用按比例缩放后的坐标重写 BD_LAT/BD_LON 列
     */
    public void scaleCoordinates(List<PointF> points, int scale) {

        // Collects every data row split into fields; readHeaders has already consumed the header
        // line.
        List<String[]> list = new ArrayList<>();

        if (file.exists()) {
            try (InputStream is = new FileInputStream(file)) {

                CsvReader csvReader = new CsvReader(is, Charset.forName("UTF-8"));

                csvReader.readHeaders();

                while (csvReader.readRecord()) {
                    String tempRecord = csvReader.getRawRecord();

                    // Limit -1 keeps trailing empty fields, so each row keeps its full column
                    // count and positions.
                    list.add(tempRecord.split(",", -1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Rewrites the file from scratch: header, then only the first min(rows, points)
                // rows. Example: 10 rows and 8 points leave the header plus 8 rows; the last 2
                // rows are gone.
                CsvWriter csvWriter = new CsvWriter(filePath, ',', Charset.forName("UTF-8"));

                csvWriter.writeRecord(csvHeaders);
                int len1 = list.size();
                int len2 = points.size();

                int min = len1 < len2 ? len1 : len2;

                for (int i = 0; i < min; i++) {
                    float xf = points.get(i).x;
                    // Point i pairs with data row i; both coordinates are multiplied by scale as
                    // floats and widened to double, e.g. x 1.5 with scale 100 becomes "150.0".
                    double yf = points.get(i).y * scale;

                    List<String> fields = Arrays.asList(list.get(i));

                    // Indexes 5 and 6 are BD_LAT and BD_LON in csvHeaders; the list is a view of
                    // the row array, so set writes straight into it.
                    fields.set(5, String.valueOf((double) (xf * scale)));
                    fields.set(6, String.valueOf(yf));

                    csvWriter.writeRecord(fields.toArray(new String[0]), true);
                }
                csvWriter.close();

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("csv写入异常", e.getMessage());
            }
        }
    }

    /**
     * 读取文件测试记录
     */
    public List<TestParams> readRecords(String filePath) {

        List<TestParams> paramsList = new ArrayList<>();

        // Reads the path passed in, not this recorder's file. Any exception ends reading and the
        // rows parsed so far are returned, so a missing file yields an empty list.
        try (InputStream is = new FileInputStream(new File(filePath))) {

            CsvReader csvReader = new CsvReader(is, Charset.forName("UTF-8"));

            csvReader.readHeaders();

            while (csvReader.readRecord()) {
                TestParams testParams = new TestParams();

                String tempRecord = csvReader.getRawRecord();

                // Same comma split with limit -1, so empty trailing fields still reach
                // fillFromArray.
                testParams.fillFromArray(tempRecord.split(",", -1));

                paramsList.add(testParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("读CSV文件异常", e.getMessage());
        }

        return paramsList;
    }

    /**
     * 删除文件
     */
    public void deleteFile() {
        // Deletes the file on disk but keeps filePath and file naming it.
        if (file.exists()) {
            file.delete();
        }
    }

    public boolean renameFile(File newName) {
        try {
            // On success filePath and file switch to the new name; on failure both stay as they
            // were. The log line prints the current file either way.
            boolean result = file.renameTo(newName);

            if (result) {
                filePath = newName.getPath();
                file = new File(filePath);
            }

            DebugLog.logError("excelPath", result + "==" + file);

            return result;

        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }
}
