// Stands in for LitePal's org.litepal.tablemanager.Connector: opens the one SQLite database that
// holds every model table.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hands out the database "litepal.db" in the app's databases directory; tables are made per model
 * class on first use.
 */
public class Connector {

    private static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteOpenHelper helper;

    /**
     * Set by LitePal.initialize; a new context (a new application) opens the database anew.
     */
    public static synchronized void init(Context appContext) {
        if (context != appContext) {
            if (helper != null) {
                helper.close();
                helper = null;
            }
            context = appContext;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
