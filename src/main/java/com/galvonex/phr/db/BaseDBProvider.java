/*
 * Gives content providers shared helpers that insert, bulk insert, delete, update and query one
 * named table through a BaseDB helper, and notify observers of the given Uri when rows change. The
 * insert helpers take their column list from BaseDBTable.getTableFieldString on a class.
 * bulkInsert builds a parameterized INSERT with getPrepareCmd and binds each row value by its Java
 * type with insertStatementCheck. onCreate just returns the subclass's initCreate result. Most
 * failures are printed and turned into -1 or null rather than thrown.
 */
package com.galvonex.phr.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public abstract class BaseDBProvider extends ContentProvider {
    public abstract boolean initCreate();

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public abstract int bulkInsert(Uri uri, ContentValues[] values);

    @Override
    public boolean onCreate() {

        return initCreate();
    }

    /**
     * Binds the value at a 1-based index by its runtime type. String and Boolean bind as text
     * (true becomes "true"). Integer, Long, Short and Byte bind as long, Double and Float as
     * double, and byte[] as a blob. Null, any other type, or a failing bind binds NULL instead.
     */
    protected void insertStatementCheck(SQLiteStatement compileStatement, Object value, int index) {
        try {
            if (value == null) {
                compileStatement.bindNull(index);
            } else if ((value instanceof String) || (value instanceof Boolean)) {
                compileStatement.bindString(index, value.toString());
            } else if ((value instanceof Integer) || (value instanceof Long)
                    || (value instanceof Short)) {
                compileStatement.bindLong(index, ((Number) value).longValue());
            } else if ((value instanceof Double) || (value instanceof Float)) {
                compileStatement.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Byte) {
                compileStatement.bindLong(index, (Byte) value);
            } else if (value instanceof byte[]) {
                compileStatement.bindBlob(index, (byte[]) value);
            } else {
                compileStatement.bindNull(index);
            }
        } catch (Exception e) {
            compileStatement.bindNull(index);
        }
    }

    /**
     * For columns [a, b] and table t this returns "INSERT INTO t(a,b) VALUES (?,?);", with one
     * placeholder per column in list order, which is the order bulkInsert binds in.
     */
    protected String getPrepareCmd(List<String> columnList, String tablename) {
        String values = "(", columns = "INSERT INTO " + tablename + "(";

        for (int i = 0; i < columnList.size(); i++) {
            String column = columnList.get(i);
            if (i != columnList.size() - 1) {
                columns += column + ",";
                values += "?,";
            } else {
                columns += column;
                values += "?";
            }
        }

        columns += ")";
        values += ");";

        return columns + " VALUES " + values;
    }

    /**
     * Runs every row through one compiled statement inside a transaction. A column missing from a
     * row binds NULL. A failing row is logged and does not stop the others. Returns -1 when clazz
     * yields no columns or the outer block fails.
     */
    protected int bulkInsert(BaseDB db, String tableName, Class<?> clazz, Uri uri, ContentValues[] contents, boolean notifyChange) {
        List<String> columnList = BaseDBTable.getTableFieldString(clazz);
        if (columnList == null || columnList.size() == 0) {
            return -1;
        }

        String prepareStatementSQL = getPrepareCmd(columnList, tableName);

        // BaseDB's getWritableDatabase returns null on failure. The null then fails at
        // beginTransaction inside the try, so the method returns -1.
        SQLiteDatabase sqldb = db.getWritableDatabase();
        int returnValue = -1;
        SQLiteStatement compileStatement = null;
        try {
            sqldb.beginTransaction();
            compileStatement = sqldb.compileStatement(prepareStatementSQL);

            int count = 0;
            for (ContentValues row : contents) {
                String columns = "";
                try {
                    for (int i = 0; i < columnList.size(); i++) {
                        columns = columnList.get(i);
                        insertStatementCheck(compileStatement, row.get(columns), i + 1);
                    }

                    compileStatement.execute();
                    // When another thread is waiting, this commits the rows so far and opens a new
                    // transaction. A later outer failure then rolls back only the rows after the
                    // last yield.
                    sqldb.yieldIfContendedSafely();
                    count++;
                } catch (Exception e) {
                    Log.w("bulkInsert", "ERROR tableName=" + tableName + ", column=" + columns);
                    e.printStackTrace();
                    // A failed row subtracts one instead of just not counting, so 3 good rows and
                    // 1 bad row return 2.
                    --count;
                }
            }

            columnList.clear();
            sqldb.setTransactionSuccessful();
            returnValue = count;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (compileStatement != null) {
                compileStatement.close();
            }
            if (sqldb != null) {
                sqldb.endTransaction();
            }
        }

        // Observers are notified only when the net count is above zero.
        if (returnValue > 0 && notifyChange) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return returnValue;
    }

    /**
     * Returns the new row's Uri, or null for null content, a class with no columns, or a failed
     * insert.
     */
    protected Uri insert(BaseDB db, String tableName, Class<?> clazz, Uri uri, ContentValues content, boolean notifyChange) {
        if (content == null) {
            return null;
        }

        List<String> columnList = BaseDBTable.getTableFieldString(clazz);
        if (columnList == null || columnList.size() == 0) {
            return null;
        }

        int rowId;
        try {
            SQLiteDatabase dbdb = db.getWritableDatabase();
            for (int i = 0; i < columnList.size(); i++) {
                String columnString = columnList.get(i);
                // Writes explicit NULLs for absent columns into the caller's ContentValues, so the
                // caller sees those keys afterwards.
                if (content.get(columnString) == null) {
                    content.putNull(columnString);
                }
            }

            // insert returns -1 on failure. That skips the notification, and the call returns
            // null.
            rowId = (int) dbdb.insert(tableName, null, content);

            columnList.clear();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (rowId > 0 && notifyChange) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        if (rowId == -1) {
            return null;
        }

        // For example, a Uri ending in /t with row id 5 becomes the same Uri ending in /t/5.
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Returns the number of rows deleted, or -1 on an exception. A null database from BaseDB fails
     * inside the try and also gives -1.
     */
    protected int delete(BaseDB db, String tableName, Uri uri, String selection, String[] selectionArgs, boolean notifyChange) {
        SQLiteDatabase dbdb = db.getWritableDatabase();
        int rowId;

        try {
            rowId = dbdb.delete(tableName, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            rowId = -1;
        }

        if (rowId > 0 && notifyChange) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowId;
    }

    /**
     * Follows the same pattern as delete: it returns the affected row count, -1 on an exception,
     * and notifies only when rows changed.
     */
    protected int update(BaseDB db, String tableName, Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean notifyChange) {
        SQLiteDatabase dbdb = db.getWritableDatabase();
        int rowId;

        try {
            rowId = dbdb.update(tableName, values, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            rowId = -1;
        }

        if (rowId > 0 && notifyChange) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowId;
    }

    /**
     * Here notifyChange decides whether the cursor watches the Uri, so it refreshes when the other
     * helpers call notifyChange on it. A failed query returns null.
     */
    protected Cursor query(BaseDB db, String tableName, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, boolean notifyChange) {
        SQLiteDatabase dbdb = db.getReadableDatabase();
        Cursor cursor;

        try {
            cursor = dbdb.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);

        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }

        if (cursor != null && notifyChange) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    protected static String GetUriPath(Uri uri) {
        String uriString = uri.toString();

		/*
		 *  content://packagename/tablename/detailTablename
         */
        String tableName = uriString.substring(uriString.lastIndexOf("/") + 1, uriString.length());

        return tableName;
    }
}
