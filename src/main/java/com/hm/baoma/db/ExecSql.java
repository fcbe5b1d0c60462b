/*
 * Keeps a one-table SQLite cache that maps a request string to its response string. Callers must
 * call DB once before insertData or selectData, because both use the static handle it opens.
 */
package com.hm.baoma.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 离线缓存：以请求 JSON 为键保存服务器的加密应答 */
public class ExecSql {

    private static SQLiteDatabase db;
    private static Context appContext;

    public static void DB(Context context) {
        // Reopens only when there is no handle yet or the application context differs. Repeated
        // calls from activities of the same app reuse the open database.
        if (db == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            db = new SQLiteOpenHelper(appContext, "baoma_cache.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase database) {
                    // request is the primary key, so each request maps to at most one response.
                    database.execSQL("CREATE TABLE cache (request TEXT PRIMARY KEY, response TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
    }

    public static void insertData(String request, String response) {
        ContentValues values = new ContentValues();
        values.put("request", request);
        values.put("response", response);
        // CONFLICT_REPLACE overwrites the row for a request that is already cached, keeping only
        // the latest response.
        db.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 没有缓存时返回空串 */
    public static String selectData(String request) {
        // The request is passed as a bound argument, so quotes in it need no escaping.
        Cursor cursor = db.rawQuery("SELECT response FROM cache WHERE request = ?",
                new String[] { request });
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            // Closed in finally, so the cursor is released on both the hit and the miss path.
            cursor.close();
        }
    }
}
