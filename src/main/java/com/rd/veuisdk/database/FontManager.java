/*
 * Stores font lists in the app's "font.db" so that a list fetched earlier can be read back later,
 * whether it came from the online list or from the font directory. init must run first to create
 * the open helper. saveFontList writes a batch inside one transaction, and loadFontList reads the
 * rows of one source in stored index order. The custom_api column, 1 or 0, separates the two
 * sources.
 */
package com.rd.veuisdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rd.veuisdk.model.TtfInfo;

import java.util.ArrayList;

/**
 * 字体列表的本地记录：无网络或请求失败时使用上次取到的列表
 */
public class FontManager {
    private static final String TABLE = "ttf";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static FontManager instance = new FontManager();
    private SQLiteOpenHelper helper;
    private Context appContext;

    public static FontManager getInstance() {
        return instance;
    }

    /**
     * 打开应用的数据库(同一应用只打开一次)
     */
    public void init(Context context) {
        // A new helper is built only on first use or when a different application context is
        // passed; otherwise the existing one is kept.
        if (helper == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            // Schema version 1 with an empty onUpgrade, so the table is created once and never
            // migrated.
            helper = new SQLiteOpenHelper(appContext, "font.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (code TEXT, name TEXT, url TEXT, icon TEXT,"
                            + " local_path TEXT, timeunix INTEGER, idx INTEGER, custom_api INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    /**
     * 替换同一来源(在线列表或字体目录)的记录
     */
    public void saveFontList(ArrayList<TtfInfo> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (TtfInfo info : list) {
                // Each item replaces only the rows with its own code and source; rows for codes
                // absent from the list remain.
                db.delete(TABLE, "code = ? AND custom_api = ?", new String[]{info.code, info.customApi ? "1" : "0"});
                ContentValues values = new ContentValues();
                values.put("code", info.code);
                values.put("name", info.name);
                values.put("url", info.url);
                values.put("icon", info.icon);
                values.put("local_path", info.localPath);
                values.put("timeunix", info.timeUnix);
                values.put("idx", info.index);
                values.put("custom_api", info.customApi ? 1 : 0);
                db.insert(TABLE, null, values);
            }
            // Without this mark, endTransaction rolls back, so an exception part way through
            // leaves the table as it was.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @param customApi true 在线列表的字体；false 字体目录中的字体
     */
    public ArrayList<TtfInfo> loadFontList(boolean customApi) {
        ArrayList<TtfInfo> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "custom_api = ?",
                new String[]{customApi ? "1" : "0"}, null, null, "idx");
        try {
            while (cursor.moveToNext()) {
                TtfInfo info = new TtfInfo();
                info.code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                info.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                info.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                info.icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
                info.localPath = cursor.getString(cursor.getColumnIndexOrThrow("local_path"));
                info.timeUnix = cursor.getLong(cursor.getColumnIndexOrThrow("timeunix"));
                info.index = cursor.getInt(cursor.getColumnIndexOrThrow("idx"));
                // Taken from the argument rather than the column, since the query already selected
                // only that source.
                info.customApi = customApi;
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
