/*
 * Wraps LitePal persistence for the app's log, service, CQT and legend tables behind one shared
 * instance. getInstance builds the object lazily, and its constructor opens the LitePal database
 * once into a static field that every instance shares. Single-row saves catch and log any
 * exception, so callers never see a failed insert; list saves, deletes and queries go straight to
 * LitePal. Single-row lookups return the first match or null, and the update helpers set fields on
 * a model object and then write them to every row that matches a condition.
 */
package com.hl.mromrs.db;

import android.database.sqlite.SQLiteDatabase;

import com.baidu.mapapi.map.OverlayOptions;
import com.hl.mromrs.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.tablemanager.Connector;

/**
 * 数据管理类：对litepal的一些操作进行封装
 */

public class DbManager {

    private static DbManager instance = null;
    private static SQLiteDatabase database = null;
    private List<OverlayOptions> overlays = new ArrayList<>();
    public DbManager() {
        openDatabase();
    }

    /**
     * Double-checked: only the first caller runs Connector.getDatabase, which in LitePal opens the
     * database and creates or upgrades its tables; later calls return the cached handle.
     */
    private SQLiteDatabase openDatabase() {
        if (database == null) {
            synchronized ("lock") {
                if (database == null) {
                    database = Connector.getDatabase();
                }
            }
        }
        return database;
    }

    public static DbManager getInstance() {
        if (instance == null) {
            synchronized ("lock") {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    /**
     * saveThrows raises on failure, but the exception is logged and dropped here, so the caller
     * gets no signal that the row was not stored.
     */
    public void saveLogTable(LogTable table) {
        try {
            table.saveThrows();
        } catch (Exception e) {
            DebugLog.logError("失败", "===" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Batch insert of the whole list in one LitePal call, with no catch here.
     */
    public void saveLogTables(List<LogTable> tables) {
        LitePal.saveAll(tables);
    }

    public void saveServiceTable(ServiceTable table) {
        try {
            table.saveThrows();
        } catch (Exception e) {
            DebugLog.logError("失败", "===" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void saveServiceTables(List<ServiceTable> tables) {
        LitePal.saveAll(tables);
    }

    public void saveCqtTestTable(CQTTestTable table) {
        try {
            table.saveThrows();
        } catch (Exception e) {
            DebugLog.logError("CQTTestTable", "==" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void saveLogWebTable(LogWebTable table) {
        try {
            table.saveThrows();
        } catch (Exception e) {
            DebugLog.logError("LogWebTable", "==" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void saveLogConnectTable(LogConnectTable table) {
        try {
            table.saveThrows();
        } catch (Exception e) {
            DebugLog.logError("LogConnectTable", "==" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void saveLogFtpTable(LogFtpTable table) {
        try {
            table.saveThrows();
        } catch (Exception e) {
            DebugLog.logError("LogFtpTable", "==" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void saveLogSpeechTable(LogSpeechTable table) {
        try {
            table.saveThrows();
        } catch (Exception e) {
            DebugLog.logError("LogSpeechTable", "==" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void saveLogCqtTable(LogCqtTable table) {
        try {
            table.saveThrows();
        } catch (Exception e) {
            DebugLog.logError("LogCqtTable", "==" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void saveLegend(Legend legend) {
        try {
            legend.saveThrows();
        } catch (Exception e) {
            DebugLog.logError("Legend", "==" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Follows LitePal's form: the first condition is the where clause and the rest fill its ?
     * placeholders, e.g. ("name=?", "a") deletes the rows named a.
     */
    public void deleteWhere(Class<?> clazz, String... conditions) {
        LitePal.deleteAll(clazz, conditions);
    }

    public void deleteAll(Class<?> clazz) {
        LitePal.deleteAll(clazz);
    }

    /**
     * Returns the row with the smallest id as Object, so the caller casts it to clazz; null when
     * the table is empty.
     */
    public Object findFirst(Class<?> clazz) {
        return LitePal.findFirst(clazz);
    }

    public Object findLast(Class<?> clazz) {
        return LitePal.findLast(clazz);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return LitePal.findAll(clazz);
    }

    public <T> List<T> findByUserName(String userName, Class<T> clazz) {
        return LitePal.where("userName=?", userName).find(clazz);
    }

    /**
     * The boolean goes in as "1" or "0" because where arguments are strings and LitePal stores
     * booleans as integers.
     */
    public <T> List<T> findByUserNameAndUpload(String userName, boolean upload, Class<T> clazz) {
        return LitePal.where("userName=? and isUpload=?", userName, upload ? "1" : "0").find(clazz);
    }

    /**
     * Matches both columns exactly, so it finds rows whose startTime equals startTime and whose
     * endrtTime equals endTime, not rows inside a span.
     */
    public List<?> findByTimeRange(String startTime, String endTime, Class<?> clazz) {
        return LitePal.where("startTime=? and endrtTime=?", startTime, endTime).find(clazz);
    }


    /**
     * First row with that name, or null; the cast means clazz must be LogTable or a subclass.
     */
    public LogTable findLogTableByName(String name, Class<?> clazz) {
        List<?> tables = LitePal.where("name=?", name).find(clazz);
        if (tables.size() > 0) {
            return (LogTable) tables.get(0);
        }
        return null;
    }

    /**
     * Same lookup as findLogTableByPath: the first row with that filePath, or null.
     */
    public LogTable findLogTableByFilePath(String filePath, Class<?> clazz) {
        List<?> tables = LitePal.where("filePath=?", filePath).find(clazz);
        if (tables.size() > 0) {
            return (LogTable) tables.get(0);
        }
        return null;
    }

    public LogTable findLogTableByPath(String filePath, Class<?> clazz) {
        List<?> tables = LitePal.where("filePath=?", filePath).find(clazz);
        if (tables.size() > 0) {
            return (LogTable) tables.get(0);
        }
        return null;
    }

    /**
     * Loads every CQT row, then copies each child list from its get...List getter into the
     * matching setter, so callers receive tables whose web, connect, FTP and speech lists are
     * already filled.
     */
    public List<LogCqtTable> findAllCqtTables(Class<LogCqtTable> clazz) {
        List<LogCqtTable> cqtTables = LitePal.findAll(clazz);
        for (LogCqtTable cqtTable : cqtTables) {
            List<LogWebTable> webTables = cqtTable.getWebTableList();
            List<LogConnectTable> connectTables = cqtTable.getConnectTableList();
            List<LogFtpTable> ftpTables = cqtTable.getFtpTableList();
            List<LogSpeechTable> speechTables = cqtTable.getSpeechTableList();
            cqtTable.setWebTables(webTables);
            cqtTable.setConnectTables(connectTables);
            cqtTable.setFtpTables(ftpTables);
            cqtTable.setSpeechTables(speechTables);
        }
        return cqtTables;
    }

    /**
     * The id is passed as a string; on a hit the four child lists are filled as in
     * findAllCqtTables, otherwise null is returned.
     */
    public LogCqtTable findCqtTableById(int pid, Class<LogCqtTable> clazz) {
        List<LogCqtTable> cqtTables = LitePal.where("id=?",String.valueOf(pid)).find(clazz);
        if (cqtTables.size() > 0) {
            LogCqtTable table = cqtTables.get(0);
            List<LogWebTable> webTables = table.getWebTableList();
            List<LogConnectTable> connectTables = table.getConnectTableList();
            List<LogFtpTable> ftpTables = table.getFtpTableList();
            List<LogSpeechTable> speechTables = table.getSpeechTableList();
            table.setWebTables(webTables);
            table.setConnectTables(connectTables);
            table.setFtpTables(ftpTables);
            table.setSpeechTables(speechTables);
            return table;
        }
        return null;
    }

    public Legend findLegendByType(String type, Class<Legend> clazz) {
        List<Legend> legends = LitePal.where("type=?", type).find(clazz);
        if (legends.size() > 0) {
            return legends.get(0);
        }
        return null;
    }

    /**
     * Writes newName into every row currently named oldName; updateAll writes only the fields set
     * on table, so other columns stay unchanged.
     */
    public void renameLogTable(String newName, String oldName, LogTable table) {
        table.setName(newName);
        table.updateAll("name = ?", oldName);
    }

    public void setLogTableUpload(boolean upload, String name, LogTable table) {
        table.setUpload(upload);
        // LitePal's updateAll skips fields left at their default value, so false has to be marked
        // with setToDefault or it would never be written.
        if (!upload)
            table.setToDefault("isUpload");
        table.updateAll("name = ?", name);
    }

    public void setLogTableFilePath(String filePath, String name, LogTable table) {
        table.setFilePath(filePath);
        // Applies filePath to every row whose name matches.
        table.updateAll("name = ?", name);
    }

    // 更新 type 匹配的图例
    public void updateLegendType(String type, Legend table) {
        // LitePal skips unchanged fields, so only the fields set on table are written to the
        // matching legend rows.
        table.updateAll("type=?", type);
    }
}
