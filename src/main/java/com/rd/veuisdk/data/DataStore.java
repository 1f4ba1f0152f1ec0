/*
 * Keeps one shared handle to the private "veuisdk.db" database, which initialize opens through the
 * application context and close releases.
 */
package com.rd.veuisdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 编辑界面的数据库(应用私有目录下的veuisdk.db)：进入编辑时打开，退出时关闭
 */
public class DataStore {
    private static final String NAME = "veuisdk.db";
    private static DataStore instance;
    private SQLiteDatabase database;

    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    public void initialize(Context context) {
        // Reopens only when there is no handle or the old one was closed, so repeated calls reuse
        // one connection.
        if (database == null || !database.isOpen()) {
            database = context.getApplicationContext().openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null);
        }
    }

    public void close() {
        if (database != null) {
            database.close();
            // Clearing the field lets a later initialize open a fresh connection.
            database = null;
        }
    }
}
