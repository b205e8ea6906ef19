/*
 * Imports cell parameter rows from a CSV reader into a SQLite table held by CellDatabase.
 * importCsv asks buildInsertSql to create the table if needed and to build an insert-or-ignore
 * statement. It then opens a transaction, lets insertRows bind and insert each data line, and
 * commits only if every line was handled without an exception. The statement, the reader and the
 * transaction are all closed in finally, so the caller hands over the reader with the call.
 */
package com.hl.mromrs.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hl.mromrs.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * CSV 工参导入工具类。
 * 读取 CSV → 解析 → 写入 SQLite。
 * <p>
 * CSV 的第一行为表头，其后每行按位置读取 16 列：
 * enodeb, cellid, cellname, netType, carrier_type, earfcn, pci,
 * azimuth, height, downtilt, gps_lon, gps_lat, bd_lon, bd_lat,
 * indoor, fbtype
 */
public class WorkParamImporter {

    // ── 数据库信息 ──────────────────────────────────────────────
    public static final String DB_NAME    = "workparam.db";
    public static final int    DB_VERSION = 1;

    // ── 网络类型 ─────────────────────────────────────────────────
    public static final String NET_2G             = "移动2G";
    public static final String NET_3G             = "移动3G";
    public static final String NET_4G             = "移动4G";
    public static final String NET_MOBILE         = "移动";
    public static final String NET_UNICOM         = "联通";
    public static final String NET_TELECOM        = "电信";

    // ── 列名 ─────────────────────────────────────────────────────

    public static final String COL_ID           = "id";
    public static final String COL_CELL_NAME    = "cellname";
    public static final String COL_CELL_ID      = "cellid";
    public static final String COL_EARFCN       = "earfcn";
    public static final String COL_ENODEB       = "enodeb";
    public static final String COL_INDOOR       = "indoor";
    public static final String COL_GPS_LON      = "gps_lon";
    public static final String COL_GPS_LAT      = "gps_lat";
    public static final String COL_HEIGHT       = "height";
    public static final String COL_AZIMUTH      = "azimuth";
    public static final String COL_DOWNTILT     = "downtilt";
    public static final String COL_PCI          = "pci";
    public static final String COL_FBTYPE       = "fbtype";
    public static final String COL_NET_TYPE         = "netType";
    public static final String COL_BD_LON           = "bd_lon";
    public static final String COL_BD_LAT           = "bd_lat";
    public static final String COL_CARRIER_TYPE     = "carrier_type";

    // ── 导入入口 ─────────────────────────────────────────────────
    /**
     * 将 CSV 输入流导入到指定数据库的指定表。
     *
     * @param tableName  目标表名
     * @param reader     CSV 数据来源，方法结束时会被关闭
     * @param cellDatabase 目标数据库
     * @return true 表示导入完成（含跳过的异常行），false 表示异常中断
     */

    public static boolean importCsv(String tableName, BufferedReader reader, CellDatabase cellDatabase) {
        SQLiteStatement statement = null;
        SQLiteDatabase db = null;

        try {
            // The table must exist before compileStatement, because SQLite checks the table when
            // it compiles the insert. buildInsertSql creates the table first.
            String sql = buildInsertSql(tableName, cellDatabase);
            statement = cellDatabase.compileStatement(sql);
            db = cellDatabase.getDatabase();
            db.beginTransaction();

            insertRows(reader, statement);

            db.setTransactionSuccessful();
            DebugLog.logError( "插入数据","=="+cellDatabase.countRows(tableName));
            return true;

        } catch (Exception e) {
            // Any parse failure ends up here: a non-numeric integer field, such as an empty
            // enodeb, stops the import. setTransactionSuccessful was never reached, so
            // endTransaction in finally rolls back every row inserted so far. Only short lines are
            // skipped; malformed ones are not.
            e.printStackTrace();
            DebugLog.logError( "Exception",e.getMessage());
            return false;
        } finally {
            if (statement != null) statement.close();
            if (reader    != null) {
                try { reader.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            // endTransaction commits or rolls back depending on whether setTransactionSuccessful
            // ran. The inTransaction check avoids calling it when beginTransaction never happened.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    private static void insertRows(BufferedReader reader, SQLiteStatement statement) throws Exception {
        String line;
        // index counts every line read, including the header, so the numbers in the logs are
        // 1-based file line numbers.
        int index = 0;

        while ((line = reader.readLine()) != null) {
            // split drops trailing empty strings. A line ending in empty fields, for example with
            // blank indoor and fbtype, therefore yields fewer than 16 parts and is skipped below.
            String[] cols = line.split(",");
            index++;
            if (index == 1) continue; // 第一行是表头，跳过

            if (cols.length < 16) {
                DebugLog.logError( "工参错误","=="+index+"行长度");
                DebugLog.logError("工参异常", "第" + index + "行长度为" + cols.length);
                continue; // 跳过列数不足的行
            }

            // Positions 1 to 16 follow the column order in buildInsertSql, so changing one list
            // means changing the other. Integer columns go through Long.parseLong, which rejects a
            // value written as 12.0.
            statement.bindLong(1, Long.parseLong(cols[0].trim()));
            statement.bindLong(2, Long.parseLong(cols[1].trim()));
            statement.bindString(3, cols[2].trim());
            statement.bindString(4, cols[3].trim());
            statement.bindLong(5, Long.parseLong(cols[4].trim()));
            statement.bindLong(6, Long.parseLong(cols[5].trim()));
            // pci goes through Double, so a value written as 12.0 still loads. The cast truncates,
            // so 12.7 becomes 12.
            statement.bindLong(7, (long) Double.parseDouble(cols[6].trim()));
            statement.bindDouble(8, Double.parseDouble(cols[7].trim()));
            statement.bindDouble(9, Double.parseDouble(cols[8].trim()));
            statement.bindDouble(10, Double.parseDouble(cols[9].trim()));
            statement.bindDouble(11, Double.parseDouble(cols[10].trim()));
            statement.bindDouble(12, Double.parseDouble(cols[11].trim()));
            statement.bindDouble(13, Double.parseDouble(cols[12].trim()));
            statement.bindDouble(14, Double.parseDouble(cols[13].trim()));
            statement.bindString(15, cols[14].trim());
            statement.bindString(16, cols[15].trim());
            statement.executeInsert();
            DebugLog.logError("第几行", "=="+index);
        }
    }

    private static String buildInsertSql(String tableName, CellDatabase cellDatabase) {
        String columns = "enodeb,cellid,cellname,netType,carrier_type," +
                "earfcn,pci,azimuth,height,downtilt," +
                "gps_lon,gps_lat,bd_lon,bd_lat,indoor,fbtype";

        String createTableSql = "(enodeb integer,cellid integer,cellname text UNIQUE,netType text," +
                "carrier_type integer,earfcn integer,pci integer,azimuth real,height real,downtilt real," +
                "gps_lon real,gps_lat real,bd_lon real,bd_lat real,indoor text,fbtype text)";

        // 确保目标表存在
        cellDatabase.createTable(tableName, createTableSql);

        // cellname is UNIQUE and the insert uses OR IGNORE, so a later line that repeats a cell
        // name is dropped silently and the first one is kept.
        return "insert OR IGNORE into "+tableName+"("+columns+") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
