/*
 * Keeps a record of downloaded effects in an SQLite table keyed by download address. open lazily
 * opens the database file and creates the table on first use. Both insert and getAll go through
 * open, so no setup call is needed.
 */
package com.rd.veuisdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rd.vecore.utils.file.PathUtils;
import com.rd.veuisdk.model.EffectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载的特效：下载地址、名称、封面、本地路径、更新时间，保存在数据目录下的数据库中
 */
public class EffectRepository {
    private static final String TABLE = "effect";
    private static EffectRepository instance;
    private SQLiteDatabase db;

    public static synchronized EffectRepository getInstance() {
        if (instance == null) {
            instance = new EffectRepository();
        }
        return instance;
    }

    /**
     * Synchronized so that two threads cannot both open the file and lose one of the handles.
     */
    private synchronized SQLiteDatabase open() {
        if (db == null || !db.isOpen()) {
            db = SQLiteDatabase.openOrCreateDatabase(PathUtils.getFilePath(null, "effect.db"), null);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (url TEXT PRIMARY KEY, name TEXT, cover TEXT, local TEXT, updatetime INTEGER)");
        }
        return db;
    }

    /**
     * Records a downloaded effect, in place of an earlier download of the same address.
     */
    public void insert(EffectItem item) {
        ContentValues values = new ContentValues();
        values.put("url", item.getFile());
        values.put("name", item.getName());
        values.put("cover", item.getCover());
        values.put("local", item.getLocalPath());
        values.put("updatetime", item.getUpdateTime());
        // Replace on conflict removes the old row with the same url before inserting, so each
        // address has at most one row.
        open().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<EffectItem> getAll() {
        List<EffectItem> list = new ArrayList<>();
        // There is no ORDER BY, so the rows come back in whatever order SQLite returns them.
        Cursor c = open().query(TABLE, new String[]{"url", "name", "cover", "local", "updatetime"},
                null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                // Column indexes follow the projection above: 0 url, 1 name, 2 cover, 3 local, 4
                // updatetime; name goes first, as the EffectItem constructor expects.
                EffectItem item = new EffectItem(c.getString(1), c.getString(0), c.getString(2), c.getLong(4));
                item.setLocalPath(c.getString(3));
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
