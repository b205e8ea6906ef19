/*
 * Keeps one shared writable SQLite database of cell-site tables and turns its rows into Baidu map
 * polygons and CellEntry lookups. getInstance creates the single instance on first use, and every
 * later call uses the same open database handle. Rows are picked by a latitude/longitude box or by
 * enodeb/cellid keys derived from test parameters. Each row's position, azimuth, indoor flag and
 * fbtype then go through MapUtils.getNetworkColors and TileMath.circlePoints to build
 * PolygonOptions. The overlays and tableNames fields are cleared and refilled on each call, so a
 * list returned earlier changes under the caller.
 */
package com.hl.mromrs.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.Bundle;

import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.hl.mromrs.model.AppState;
import com.hl.mromrs.model.CellEntry;
import com.hl.mromrs.model.TestParams;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.MapUtils;
import com.hl.mromrs.util.NetworkUtils;
import com.hl.mromrs.util.PolygonStyler;
import com.hl.mromrs.util.TileMath;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理区域工参数据库（SQLite）。
 * 提供表管理、地图叠加层查询等功能。
 */
public class CellDatabase {

    /**
     * Set by the first getInstance call and kept from then on.
     */
    private static CellDatabase instance;

    private AppDbHelper helper;
    private SQLiteDatabase database;
    /**
     * Reused by every getTableNames call and returned directly, so callers share this one list.
     */
    private List<String> tableNames = new ArrayList<>();
    /**
     * Shared result list for queryOverlays and queryOverlaysAcrossTables; each of those calls
     * clears it before filling it again.
     */
    private List<OverlayOptions> overlays = new ArrayList<>();

    private CellDatabase(Context context, String dbName, int version) {
        helper = AppDbHelper.getInstance(context, dbName, version);
        if (database == null) {
            // The writable handle is opened here once and kept for the life of the instance; no
            // method in this class closes it.
            database = helper.getWritableDatabase();
        }
    }

    /**
     * The context, name and version only take effect on the first call; later calls return the
     * existing instance and ignore their arguments.
     */
    public static CellDatabase getInstance(Context context, String dbName, int version) {
        if (instance == null) {
            instance = new CellDatabase(context, dbName, version);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // ==================== 基础操作 ====================

    public void createTable(String tableName, String columns) {
        // columns is appended straight after the name with no space, so it must begin with the
        // parenthesised column list, e.g. "(a text)" gives "create table if not exists T(a text)".
        // Failures are logged, not thrown.
        String sql = "create table if not exists " + tableName + columns;
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("建表失败", "==" + e.getMessage());
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            // Returns null when compilation throws, so callers must check before binding.
            return database.compileStatement(sql);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logError("信息", "==" + e.getMessage());
            return null;
        }
    }

    public Cursor rawQuery(String sql, String[] args) {
        try {
            // Returns null instead of throwing when the query fails.
            return database.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ==================== 地图叠加层 ====================

    /**
     * 按边界条件查询区域工参，构建 PolygonOptions 叠加层。
     * 与当前小区匹配的小区以黑色高亮并附带名称标注。
     */
    @SuppressWarnings("all")
    public List<OverlayOptions> queryOverlays(String tableName, String[] boundArgs) {
        // The same list object returned by the previous call is emptied here.
        if (overlays.size() > 0) overlays.clear();

        Cursor cur = null;
        try {
            // boundArgs must be ordered {max lat, min lon, min lat, max lon} to match the four
            // placeholders, so only cells inside that box are returned.
            cur = database.query(tableName, null,
                    "bd_lat<=? and bd_lon>=? and bd_lat>=? and bd_lon<=?",
                    boundArgs, null, null, null);

            // 高亮匹配变量
            int hiEnb = -1, hiCid = -1, selEnb = -1, selCid = -1, selCidLow = -1;
            // For 4G tables the current ECI is split into eNodeB and cell, e.g. 25601281 / 256 =
            // 100005 and 25601281 % 256 = 1. Otherwise both stay -1.
            if (tableName.contains("4G")) {
                if (!AppState.eci.equals("")) {
                    int v = Integer.parseInt(AppState.eci);
                    hiEnb = v / 256;
                    hiCid = v % 256;
                }
            }
            // The current LAC and CID are kept both as they are and with the CID reduced modulo
            // 65536, e.g. 131073 % 65536 = 1. A non-numeric value throws here, and the catch then
            // returns null.
            if (!AppState.lac.equals("")) {
                selEnb = Integer.parseInt(AppState.lac);
                selCid = Integer.parseInt(AppState.cid);
                selCidLow = selCid % 65536;
            }

            // The finally block ends this transaction and closes the cursor, but only when the
            // query returned a cursor.
            database.beginTransaction();
            while (cur.moveToNext()) {
                double lat = cur.getDouble(cur.getColumnIndex("bd_lat"));
                double lon = cur.getDouble(cur.getColumnIndex("bd_lon"));
                // Any indoor value other than "f", including null, is drawn as a full circle. The
                // azimuth is forced to 360 and isOmnidirectional, passed to circlePoints, is true.
                boolean isOmnidirectional = !"f".equals(cur.getString(cur.getColumnIndex("indoor")));
                double azimuth = cur.getDouble(cur.getColumnIndex("azimuth"));
                if (isOmnidirectional) {
                    azimuth = 360.0;
                }
                int enodeb = cur.getInt(cur.getColumnIndex("enodeb"));
                int cellId = cur.getInt(cur.getColumnIndex("cellid"));

                // colors[0] is passed to circlePoints, colors[1] is the normal stroke and fill,
                // and colors[2] is stored as the highlight color in the extras.
                int[] colors = MapUtils.getNetworkColors(cur.getString(cur.getColumnIndex("fbtype")), isOmnidirectional);
                // Attached to each polygon as extraInfo, so whoever handles a tap can read the ids
                // and both colors.
                Bundle data = new Bundle();
                data.putInt("enodeb_id", enodeb);
                data.putInt("cellid", cellId);
                data.putInt("normal", colors[1]);
                data.putInt("highlight", colors[2]);

                List<LatLng> points = TileMath.circlePoints(
                        lon, lat, azimuth, isOmnidirectional, colors[0]);

                // Shapes with three or fewer points are skipped and get no polygon or label.
                if (points.size() > 3) {
                    // The three match tests are tried in order and the first that matches wins. A
                    // matched cell is drawn black, with its cellname label at the first shape
                    // point, and the label is added before the polygon.
                    if (hiEnb == enodeb && hiCid == cellId) {
                        PolygonOptions poly = PolygonStyler.obtain();
                        poly.points(points)
                                .stroke(new Stroke(2, Color.parseColor("#000000")))
                                .fillColor(Color.parseColor("#000000"))
                                .extraInfo(data);
                        TextOptions label = new TextOptions()
                                .fontSize(24)
                                .fontColor(Color.parseColor("#000000"))
                                .text(cur.getString(cur.getColumnIndex("cellname")))
                                .position(points.get(0));
                        overlays.add(label);
                        overlays.add(poly);
                    } else if (selEnb == enodeb && selCid == cellId) {
                        PolygonOptions poly = PolygonStyler.obtain();
                        poly.points(points)
                                .stroke(new Stroke(2, Color.parseColor("#000000")))
                                .fillColor(Color.parseColor("#000000"))
                                .extraInfo(data);
                        TextOptions label = new TextOptions()
                                .fontSize(24)
                                .fontColor(Color.parseColor("#000000"))
                                .text(cur.getString(cur.getColumnIndex("cellname")))
                                .position(points.get(0));
                        overlays.add(label);
                        overlays.add(poly);
                    } else if (selEnb == enodeb && selCidLow == cellId) {
                        PolygonOptions poly = PolygonStyler.obtain();
                        poly.points(points)
                                .stroke(new Stroke(2, Color.parseColor("#000000")))
                                .fillColor(Color.parseColor("#000000"))
                                .extraInfo(data);
                        TextOptions label = new TextOptions()
                                .fontSize(24)
                                .fontColor(Color.parseColor("#000000"))
                                .text(cur.getString(cur.getColumnIndex("cellname")))
                                .position(points.get(0));
                        overlays.add(label);
                        overlays.add(poly);
                    } else {
                        // 普通小区
                        PolygonOptions poly = PolygonStyler.obtain();
                        poly.points(points)
                                .stroke(new Stroke(2, colors[1]))
                                .fillColor(colors[1])
                                .extraInfo(data);
                        overlays.add(poly);
                    }
                }
            }
            // Returns the shared overlays field itself, not a copy.
            database.setTransactionSuccessful();
            return overlays;
        } catch (Exception e) {
            // Any exception, including a bad number parse, gives null, and overlays may already
            // hold some of the shapes.
            return null;
        } finally {
            if (cur != null) {
                if (database.inTransaction())
                    database.endTransaction();
                cur.close();
            }
        }
    }

    /**
     * 按测试结果补全工参信息。
     */
    public void updateCells(List<TestParams> testLogs) {
        // Each entry is updated in place, with one table query per entry.
        for (TestParams p : testLogs) {
            fillCellInfo(p);
        }
    }

    /**
     * 根据测试参数从区域工参中查找对应小区，填充工参信息。
     */
    @SuppressWarnings("all")
    public void fillCellInfo(TestParams params) {
        // The operator label is used both as the table name and as the selector of the key rule
        // below.
        String tableName = NetworkUtils.getOperatorLabel(params);
        String enb = "", cellId = "";

        // The lookup keys depend on the table label. 4G splits the ECI (value / 256, value % 256).
        // 3G takes the LAC with the cell id reduced modulo 65536. 2G uses both values as they
        // stand. Any other label leaves both keys empty.
        if (tableName.contains("4G")) {
            if (!params.getEci().equals("")) {
                int val = Integer.parseInt(params.getEci());
                enb = String.valueOf(val / 256);
                cellId = String.valueOf(val % 256);
            }
        } else if (tableName.contains("3G")) {
            enb = params.getLac();
            if (!params.getCid().equals("")) {
                cellId = String.valueOf(Integer.parseInt(params.getCid()) % 65536);
            }
        } else if (tableName.contains("2G")) {
            enb = params.getLac();
            cellId = params.getCid();
        }

        String[] args = {String.valueOf(enb), String.valueOf(cellId)};

        CellEntry cellInfo = null;
        Cursor cur = null;
        try {
            // Empty keys from an unrecognised label or an empty value are still passed as query
            // arguments.
            cur = database.query(tableName, null, "enodeb=? and cellid=?", args, null, null, null);
            database.beginTransaction();
            // Every matching row is logged, and the last one read is the one applied.
            while (cur.moveToNext()) {
                CellEntry entry = new CellEntry(cur);
                cellInfo = entry;
                DebugLog.logError("查询工参", entry.toString());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so a row read before an exception is still copied; with no match,
            // params is left unchanged.
            if (cellInfo != null) {
                params.setSelectedCell(cellInfo);
                // The cell name, height, azimuth and downtilt are copied, the numbers converted
                // to strings.
                params.setCellName(cellInfo.getCellName());
                params.setHeight(String.valueOf(cellInfo.getHeight()));
                params.setAzimuth(String.valueOf(cellInfo.getAzimuth()));
                params.setDowntilt(String.valueOf(cellInfo.getDowntilt()));
            }
            if (cur != null) {
                database.endTransaction();
                cur.close();
            }
        }
    }

    /**
     * 批量构建工参叠加层列表。
     */
    public List<OverlayOptions> buildOverlays(List<TestParams> testLogs) {
        // A fresh list is built on each call, unlike the shared overlays field.
        List<OverlayOptions> result = new ArrayList<>();
        for (TestParams p : testLogs) {
            // Relies on fillCellInfo or updateCells having set the selected cell, and entries
            // without one are skipped.
            CellEntry cell = p.getSelectedCell();
            if (cell != null) {
                double lat = cell.getBdLat();
                double lon = cell.getBdLon();
                double azimuth = cell.getAzimuth();
                // A non-"f" indoor flag, null included, is drawn as a full 360-degree circle, the
                // same rule queryOverlays uses.
                boolean isOmnidirectional;
                if ("f".equals(cell.getIndoor())) {
                    isOmnidirectional = false;
                } else {
                    azimuth = 360.0;
                    isOmnidirectional = true;
                }
                int[] colors = MapUtils.getNetworkColors(cell.getFbType(), isOmnidirectional);

                List<LatLng> points = TileMath.circlePoints(lon, lat, azimuth, isOmnidirectional, colors[0]);
                if (points.size() > 3) {
                    Bundle data = new Bundle();
                    // Extras here are strings under "enodeb" and "cellid" plus "color".
                    // queryOverlays uses ints under "enodeb_id" and "cellid" plus "normal" and
                    // "highlight", so tap handlers must read the keys that match the source.
                    data.putString("enodeb", String.valueOf(cell.getEnodeb()));
                    data.putString("cellid", String.valueOf(cell.getCellId()));
                    data.putInt("color", colors[1]);
                    PolygonOptions poly = PolygonStyler.obtain();
                    poly.points(points)
                            .stroke(new Stroke(2, colors[1]))
                            .fillColor(colors[1])
                            .extraInfo(data);
                    result.add(poly);
                }
            }
        }
        return result;
    }

    /**
     * 遍历多个表查询区域工参并构建叠加层，任一表查询出错时返回 null。
     */
    public List<OverlayOptions> queryOverlaysAcrossTables(List<String> tables, String[] boundArgs) {
        // Rows from all tables are added to the one shared list in the order the tables are given.
        if (overlays.size() > 0) overlays.clear();

        // One cursor variable is reused, and the finally block closes each table's cursor before
        // the next query.
        Cursor cur = null;
        for (String tableName : tables) {
            try {
                cur = database.query(tableName, null,
                        "bd_lat<=? and bd_lon>=? and bd_lat>=? and bd_lon<=?",
                        boundArgs, null, null, null);

                while (cur.moveToNext()) {
                    double lat = cur.getDouble(cur.getColumnIndex("bd_lat"));
                    double lon = cur.getDouble(cur.getColumnIndex("bd_lon"));
                    double azimuth = cur.getDouble(cur.getColumnIndex("azimuth"));
                    String indoorFlag = cur.getString(cur.getColumnIndex("indoor"));

                    boolean isOmnidirectional;
                    if ("f".equals(indoorFlag)) {
                        isOmnidirectional = false;
                    } else {
                        isOmnidirectional = true;
                        azimuth = 360.0;
                    }

                    int enodeb = cur.getInt(cur.getColumnIndex("enodeb"));
                    int cellId = cur.getInt(cur.getColumnIndex("cellid"));

                    int[] colors = MapUtils.getNetworkColors(cur.getString(cur.getColumnIndex("fbtype")), isOmnidirectional);
                    List<LatLng> points = TileMath.circlePoints(lon, lat, azimuth, isOmnidirectional, colors[0]);

                    if (points.size() > 3) {
                        Bundle data = new Bundle();
                        data.putString("enodeb", String.valueOf(enodeb));
                        data.putString("cellid", String.valueOf(cellId));
                        data.putInt("color", colors[1]);
                        PolygonOptions poly = PolygonStyler.obtain();
                        poly.points(points)
                                .stroke(new Stroke(2, colors[1]))
                                .fillColor(colors[1])
                                .extraInfo(data);
                        overlays.add(poly);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An error in any table ends the whole call with null. Shapes from earlier tables
                // stay in the overlays field but are not returned.
                return null;
            } finally {
                if (cur != null) cur.close();
            }
        }
        return overlays;
    }

    // ==================== 小区查询 ====================

    /**
     * 按 enodeb + cellid 在指定表中查找小区。
     */
    @SuppressWarnings("all")
    public CellEntry findCell(String operator, String areaCode, String cellId) {
        // args stays null when the label contains none of 4G, 2G or 3G, or when the value the
        // chosen rule needs is empty.
        String[] args = null;
        if (operator.contains("4G")) {
            if (!cellId.equals("")) {
                int val = Integer.parseInt(cellId);
                // This uses the same key rules as fillCellInfo. 4G splits cellId as an ECI, 3G
                // reduces cellId modulo 65536, and 2G passes both values unchanged.
                args = new String[]{String.valueOf(val / 256), String.valueOf(val % 256)};
            }
        } else if (operator.contains("2G")) {
            // For 2G only areaCode is checked for emptiness, while cellId is passed as given.
            if (!areaCode.equals("")) {
                args = new String[]{areaCode, cellId};
            }
        } else if (operator.contains("3G")) {
            if (!cellId.equals("")) {
                args = new String[]{areaCode, String.valueOf(Integer.parseInt(cellId) % 65536)};
            }
        }

        Cursor cur = null;
        try {
            cur = database.query(operator, null, "enodeb=? and cellid=?", args, null, null, null);
            database.beginTransaction();
            CellEntry entry = null;
            // The last matching row is returned, and each row is logged along the way.
            while (cur.moveToNext()) {
                entry = new CellEntry(cur);
                DebugLog.logError("单条信息", entry.toString());
            }
            database.setTransactionSuccessful();
            return entry;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                database.endTransaction();
                cur.close();
            }
        }
        // Reached only when the query or row reading threw.
        return null;
    }

    /**
     * 按频点 + PCI(BSIC/PSC) 在指定表中查找小区；邻区只报这两项。
     */
    public CellEntry findCellByChannel(String operator, String channel, String code) {
        Cursor cur = null;
        try {
            // Neighbour cells are matched only on frequency and PCI, and there is no transaction
            // here.
            cur = database.query(operator, null, "earfcn=? and pci=?", new String[]{channel, code}, null, null, null);
            CellEntry entry = null;
            // As in findCell, the last matching row wins.
            while (cur.moveToNext()) {
                entry = new CellEntry(cur);
            }
            return entry;
        } catch (Exception e) {
            // Any query failure is reported as no match.
            return null;
        } finally {
            if (cur != null) cur.close();
        }
    }

    /**
     * 在所有表中按关键词查找小区。
     */
    public List<CellEntry> findCellsInAllTables(String keyword) {
        List<CellEntry> results = new ArrayList<>();
        // Every table in sqlite_master is searched. A table without the needed column only adds
        // nothing, because findCellsInTable returns its list on error.
        List<String> tables = getTableNames();
        for (String table : tables) {
            DebugLog.logError("表名", table);
            results.addAll(findCellsInTable(table, keyword));
        }
        return results;
    }

    /**
     * 在指定表中按关键词查找小区。
     */
    public List<CellEntry> findCellsInTable(String tableName, String keyword) {
        List<CellEntry> result = new ArrayList<>();
        // The clause and the argument come back joined by a comma and are split apart again below.
        String where = buildWhereClause(tableName, keyword);
        // The string from buildWhereClause is split at its first comma: the clause comes before it
        // and the argument, commas included, after it.
        String[] whereParts = where.split(",", 2);
        String whereClause = whereParts[0];
        String whereArg = whereParts[1];
        Cursor cur = null;
        try {
            cur = database.query(tableName, null, whereClause, new String[]{whereArg}, null, null, null);
            result.clear();
            while (cur.moveToNext()) {
                CellEntry entry = new CellEntry(cur);
                result.add(entry);
            }
        } catch (Exception e) {
            // On an error, the rows read so far are returned, which is an empty list if the query
            // itself failed.
            return result;
        } finally {
            if (cur != null) cur.close();
        }
        return result;
    }

    /**
     * 返回 "条件,参数" 形式的查询条件：数字按 enodeb/cellid 匹配，否则按小区名模糊匹配。
     */
    private String buildWhereClause(String tableName, String keyword) {
        try {
            // The parse only decides the mode, and its value is discarded. Text that does not
            // parse as an int, including padded or out-of-range numbers, falls through to the name
            // search.
            Integer.parseInt(keyword);
            if (tableName.contains("4G")) {
                // e.g. keyword "12345" on a 4G table gives "enodeb=?,12345", and on any other
                // table "cellid=?,12345".
                return "enodeb=?," + keyword;
            } else {
                return "cellid=?," + keyword;
            }
        } catch (Exception e) {
            // e.g. "North" gives "cellname like ?,%North%", a substring match on the name.
            return "cellname like ?,%" + keyword + "%";
        }
    }

    // ==================== 表管理 ====================

    /**
     * 获取表记录总数。
     */
    @SuppressWarnings("all")
    public int countRows(String tableName) {
        try {
            int count = 0;
            // Every row is selected and counted through getCount. When the table is empty,
            // moveToFirst fails and the count stays 0.
            Cursor cursor = rawQuery("select * from " + tableName, null);
            // rawQuery returns null on failure, which also gives a count of 0.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            if (cursor != null)
                cursor.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取所有表名。
     */
    public List<String> getTableNames() {
        tableNames.clear();
        Cursor cur = null;
        try {
            // Names come back sorted, and the shared tableNames list is refilled on each call.
            cur = database.rawQuery("select name from sqlite_master where type='table' order by name", null);
            database.beginTransaction();
            while (cur.moveToNext()) {
                String name = cur.getString(0);
                tableNames.add(name);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction is ended only when the query returned a cursor.
            if (database != null && cur != null) {
                database.endTransaction();
                cur.close();
            }
        }
        return tableNames;
    }

    public void dropTable(String tableName) {
        // The name is concatenated directly into the SQL, and any failure is swallowed by execSql.
        String sql = " DROP TABLE IF EXISTS " + tableName;
        execSql(sql);
    }

    public void execSql(String sql) {
        try {
            // Errors are printed and ignored, so callers get no sign that the statement failed.
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
