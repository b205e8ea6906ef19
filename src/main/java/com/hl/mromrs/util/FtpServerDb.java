/*
 * Keeps FTP server entries in an SQLite file under the app's databases directory and maps its rows
 * to LocationRecord objects. copyDatabaseFromAssets overwrites that file with the bundled asset,
 * tableExists checks for a table, insertServers adds one row from eight ordered strings, and
 * loadServers reads every row. Each method opens the database by the same fixed path, so the copy
 * must run before loadServers can see the asset's rows.
 */
package com.hl.mromrs.util;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hl.mromrs.model.LocationRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FtpServerDb {
    /**
     * Column names used by loadServers; insertServers spells the same columns out in its own SQL.
     */
    static class FtpServerColumns {
        public static final String tableName = "ftpServers";
        public static final String type = "type";
        public static final String address = "address";
        public static final String ip = "ip";
        public static final String port = "port";
        public static final String username = "username";
        public static final String password = "password";
        public static final String lat = "lat";
        public static final String lon = "lon";
    }

    /**
     * Every method opens this path; copyDatabaseFromAssets writes the asset copy here. It is
     * relative: an app process runs in "/", so it is the app's databases directory.
     */
    private static final String dbPath = "data/data/com.hl.mromrs.networkoptimize/databases/ftpServers.db";

    /**
     * Assigned only by copyDatabaseFromAssets; the other methods open the database from dbPath
     * directly.
     */
    private static File dbFile;

    public static boolean tableExists(String tableName) {
        if (tableName == null) {
            return false;
        }

        boolean ret = false;
        try {
            // openOrCreateDatabase creates an empty database if the file is missing, in which case
            // the check returns false.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null, null);
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";

            // count(*) always yields exactly one row, so the loop reads it once; for example, a
            // count of 1 means the table exists. Any exception leaves the result false.
            Cursor c = db.rawQuery(sql, new String[]{tableName.trim()});
            while (c.moveToNext()) {
                int count = c.getInt(0);
                if (count > 0) {
                    ret = true;
                }
                break;
            }
        } catch (Exception e) {
            DebugLog.logError("ftpServers数据库异常", e.getMessage());
        }
        return ret;
    }

    /**
     * 拷贝数据库到私有目录
     */
    public static void copyDatabaseFromAssets(AssetManager assetManager) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // The asset is named ftpServe.db, which differs from the target file name; the copy
            // replaces any existing database file completely.
            inputStream = assetManager.open("ftpServe.db");
            dbFile = new File(dbPath);
            File fileParent = dbFile.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            outputStream = new FileOutputStream(dbFile);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The streams are flushed and closed here only when both were opened.
            if (inputStream != null && outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Values bind by position to type, address, ip, port, username, password, lat and lon, so the
     * list must hold those eight in that order; a wrong count or a missing table is only logged.
     */
    public static void insertServers(List<String> contentValues) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null, null);
            String sql = "insert into ftpServers(type,address,ip,port,username,password,lat,lon) values(?,?,?,?,?,?,?,?)";
            db.execSQL(sql, contentValues.toArray());

        } catch (Exception e) {
            DebugLog.logError("ftpServers插入数据库异常", e.getMessage());
        }
    }

    public static List<LocationRecord> loadServers() {
        List<LocationRecord> servers = new ArrayList<>();
        // Unlike the other methods, nothing here is caught: a missing table makes query throw to
        // the caller.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(dbPath), null);
        Cursor c = database.query(FtpServerColumns.tableName, null, null, null, null, null, null);
        while (c.moveToNext()) {
            // The address column is the server's name, kept as serverName, and ip is its host.
            LocationRecord record = new LocationRecord();
            record.setServerType(c.getString(c.getColumnIndex(FtpServerColumns.type)));
            record.setServerName(c.getString(c.getColumnIndex(FtpServerColumns.address)));
            record.setHost(c.getString(c.getColumnIndex(FtpServerColumns.ip)));
            // port is read as an int and lat/lon as doubles whatever type was stored, with SQLite
            // converting text by its own rules.
            record.setPort(c.getInt(c.getColumnIndex(FtpServerColumns.port)));
            record.setUsername(c.getString(c.getColumnIndex(FtpServerColumns.username)));
            record.setPassword(c.getString(c.getColumnIndex(FtpServerColumns.password)));
            record.setLatitude(c.getDouble(c.getColumnIndex(FtpServerColumns.lat)));
            record.setLongitude(c.getDouble(c.getColumnIndex(FtpServerColumns.lon)));

            servers.add(record);
        }

        c.close();
        database.close();

        return servers;
    }
}
