/*
 * Opens a SQLite database through SQLiteOpenHelper and keeps one shared instance of it. The first
 * time the database is created, it makes firstTable with two text columns, and the create
 * statement is guarded by if not exists.
 */
package com.hl.mromrs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public  class AppDbHelper extends SQLiteOpenHelper {

    private static AppDbHelper instance;

    private AppDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * This is synchronized so that two threads can't each build a helper. After the first call,
     * the name and version passed to later calls are ignored.
     */
    public static synchronized AppDbHelper getInstance(Context context, String name, int version) {
        if (instance == null) {
            instance = new AppDbHelper(context, name, version);

        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 初始建表
        db.execSQL("create table if not exists firstTable(id text,name text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
