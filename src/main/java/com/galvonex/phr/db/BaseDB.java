package com.galvonex.phr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 子類別實作initCreateTable與initUpgradeTable來產生資料表
 * 
 * 產生資料表的流程
 * 1. 產生BaseDBTable物件
 * 2. 設定此物件的內容
 * 3. 利用addCreateTable加入{@link #mCreateTables}
 * 4. 從initCreateTable離開後,createTables處理產生資料表的SQL
 * 5. 處理完成後,由onCreate呼叫initCreateFinish
 * 
 * 更新資料表的流程
 * 1. 在initUpgradeTable中利用addCreateTable加入新增的資料表
 * 2. 從initUpgradeTable離開後,createTables處理產生資料表的SQL
 * 3. 處理完成後,由onUpgrade呼叫initUpgradeFinish
 *
 */
public abstract class BaseDB extends SQLiteOpenHelper {
    /**
     * Filled only through addUpgradeTable, and only onUpgrade creates it, so addUpgradeTable works
     * only while onUpgrade is running.
     */
    private List<BaseDBTable> mUpgradeTables;
    private List<BaseDBTable> mCreateTables;
    private List<String> mSQLList;

    // db鎖 不能讓db在處理sql的時候被其他地方使用
    protected Object syncdb = new Object();


    public BaseDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The list must exist before initCreateTable runs, because addCreateTable adds to it
        // without a null check.
        mCreateTables = new LinkedList<BaseDBTable>();

        // Exceptions are printed and rethrown, so a failing hook aborts creation and the version
        // is not committed.
        synchronized (syncdb) {
            try {
                initCreateTable(db);
                // Tables run before initCreateFinish so the finish hook can use them. createTables
                // nulls the list, so addCreateTable is only valid inside initCreateTable.
                createTables(db); // 開始做create動作
                initCreateFinish(db);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mCreateTables = new LinkedList<BaseDBTable>();
        mUpgradeTables = new LinkedList<BaseDBTable>();

        synchronized (syncdb) {
            try {
                initUpgradeTable(db, oldVersion, newVersion);
                // Same order as onCreate. New tables exist before initUpgradeFinish, and
                // addCreateTable is only valid inside initUpgradeTable.
                createTables(db); // 先創建新增的資料表
                initUpgradeFinish(db, oldVersion, newVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All queued CREATE statements share one transaction, so one failure commits none of them and
     * is thrown on, so that the open fails instead of going on without the tables. The queue is
     * emptied and nulled either way.
     */
    private void createTables(SQLiteDatabase db) {
        if (mCreateTables == null || mCreateTables.size() < 1) {
            return;
        }

        db.beginTransaction();
        try {
            for (BaseDBTable table : mCreateTables) {
                String cmd = table.getCreateTableCMD();
                db.execSQL(cmd);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
            mCreateTables.clear();
            mCreateTables = null;
        }
    }

    /**
     * 給子類別使用,加入SQL語法
     *
     * @param sqlCMD 所有類別皆可用的SQL語法
     */
    protected void addSQL(String sqlCMD) {
        // Statements are only queued here. Nothing runs until execSQL is called.
        if (mSQLList == null) {
            mSQLList = new ArrayList<String>();
        }
        mSQLList.add(sqlCMD);
    }

    /**
     * 加入要產生的新產生的table,SQL是在initCreateTable離開後才執行
     *
     * @param baseDBTable 要產生的新產生的table
     */
    protected void addCreateTable(BaseDBTable baseDBTable) {
        mCreateTables.add(baseDBTable);
    }

    protected void addUpgradeTable(BaseDBTable baseDBTable) {
        mUpgradeTables.add(baseDBTable);
    }

    protected abstract void initCreateTable(SQLiteDatabase db);

    protected abstract void initCreateFinish(SQLiteDatabase db);

    protected abstract void initUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void initUpgradeFinish(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * 新增資料表欄位 (SQLite)
     *
     * @param tableName
     * @param newColumnName
     * @param dataType      For example "TEXT"
     */
    void addTableField(String tableName, String newColumnName, String dataType) {
		/*
		ALTER TABLE table ADD COLUMN newfield dataType
		*/

        if (tableName != null && newColumnName != null && dataType != null) {
            // Null arguments skip the statement silently. Example: ("t", "age", "INTEGER") queues
            // "ALTER TABLE t ADD COLUMN age INTEGER;".
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + newColumnName + " " + dataType + ";";

            addSQL(sql);
        }
    }

    /**
     * 產生table INDEX (SQLite)
     * 注意(!!!):這個功能沒有檢查這個欄位是否存在，必須由使用者自己確認!!
     * For example:
     * CREATE INDEX index_uid_rid ON tableName(uid,rid)
     *
     * @param idxName   Index名稱
     * @param tableName table名稱
     * @param uidrid    欄位名稱
     */
    void setTableIndex(String idxName, String tableName, String uidrid) {
        if (idxName != null && tableName != null && uidrid != null) {
            String sql = "Create Index " + idxName + " ON " + tableName + "(" + uidrid + ");";
            addSQL(sql);
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Shares syncdb with onCreate and onUpgrade. Those run inside this call on the same
        // thread, and Java monitors are reentrant. Callers must handle a null result.
        synchronized (syncdb) {
            try {
                return super.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Runs the queue in one transaction. It is cleared and nulled even after a failure, so failed
     * statements are dropped.
     */
    protected void execSQL(SQLiteDatabase db) {
        if (mSQLList == null || (mSQLList != null && mSQLList.size() == 0)) {
            return;
        }

        db.beginTransaction();
        try {
            for (String sql : mSQLList) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            mSQLList.clear();
            mSQLList = null;
        }
    }

    protected static class Patch {
        public void apply(SQLiteDatabase db) {
        }
    }
}
