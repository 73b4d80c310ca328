// Stand-in for the Cocos2d-x local storage: the same key-value table in an SQLite database, so the
// game script and the Java side share one store across restarts.
package org.cocos2dx.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Cocos2dxLocalStorage {
    private static Context context;
    private static SQLiteDatabase database;
    private static String tableName;

    public static void setContext(Context c) {
        context = c;
    }

    public static boolean init(String dbName, String table) {
        if (context == null) {
            return false;
        }
        tableName = table;
        if (database != null) {
            database.close();
        }
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        database = helper.getWritableDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (key TEXT PRIMARY KEY, value TEXT)");
        return true;
    }

    public static String getItem(String key) {
        if (database == null) {
            return null;
        }
        try (Cursor cursor = database.rawQuery("SELECT value FROM " + tableName + " WHERE key = ?", new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static void setItem(String key, String value) {
        if (database == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
