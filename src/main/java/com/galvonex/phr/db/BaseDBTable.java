/*
 * Builds a CREATE TABLE IF NOT EXISTS statement for one table from a class's static final field
 * names, which are used as column names. A subclass records column types, defaults and keys
 * through modifyColumnType, addPrimaryKey, setPrimaryKey or addAutoIncrement, and
 * getCreateTableCMD then turns these into SQL. Building the statement consumes the types, defaults
 * and primary keys, so a second call gives TEXT columns with no keys or defaults. The
 * auto-increment column survives a second call.
 */
package com.galvonex.phr.db;

import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDBTable {
    private static final String CREATE_HEAD = "CREATE TABLE IF NOT EXISTS ",
            PRIMARY_KEY_TYPE = "PRIMARY KEY",
            DEFAULT_TYPE = "TEXT";
    protected static final String DATA_TYPE_TEXT = "TEXT",
            DATA_TYPE_BLOB = "BLOB",
            DATA_TYPE_REAL = "REAL",
            DATA_TYPE_INT = "INTEGER";

    protected final SQLiteOpenHelper mHelper;
    private String mTableName;
    private Class<?> mTableClass;
    /**
     * An empty or null value means there is no auto-increment column. This and primaryKeys cancel
     * each other, and the call made last wins.
     */
    private String autoIncrementColumn = "";
    /**
     * Created on first use. composeFieldCMD removes each entry as it reads it and clears the rest.
     */
    private Map<String, String> columnTypes;
    private Map<String, Object> defaultValues;
    private List<String> primaryKeys;

    private List<String> getTableFieldString() { return getTableFieldString(mTableClass); }

    protected final void modifyColumnType(String columnName, String newType) {
        if (columnTypes == null) {
            columnTypes = new HashMap<String, String>();
        }
        columnTypes.put(columnName, newType);
    }

    /**
     * Collects the names of static final fields declared on clazz itself, in the order
     * getDeclaredFields gives, skipping TABLE_NAME and serialVersionUID. Only the field names are
     * used, not their values. Each call returns a new list, so callers may clear it.
     */
    public static final List<String> getTableFieldString(Class<?> clazz) {
        List<String> columnList = new ArrayList<String>();

        for (Field f : clazz.getDeclaredFields()) {
            int modifiers = f.getModifiers();
            if (Modifier.isFinal(modifiers)
                    && Modifier.isStatic(modifiers)) {
                String columnName = f.getName();
                if (!("TABLE_NAME".equals(columnName))
                        && !("serialVersionUID".equals(columnName))) {
                    columnList.add(columnName);
                }
            }
        }
        return columnList;
    }

    /**
     * A String default is written quoted, as DEFAULT 'x', while the int overload below is written
     * unquoted.
     */
    protected final void modifyColumnType(String columnName, String newType,
                                          String defaultValue) {
        if (columnTypes == null) {
            columnTypes = new HashMap<String, String>();
        }
        columnTypes.put(columnName, newType);

        if (defaultValues == null) {
            defaultValues = new HashMap<String, Object>();
        }
        defaultValues.put(columnName, defaultValue);
    }

    protected final void modifyColumnType(String columnName, String newType,
                                          int defaultValue) {
        if (columnTypes == null) {
            columnTypes = new HashMap<String, String>();
        }
        columnTypes.put(columnName, newType);

        if (defaultValues == null) {
            defaultValues = new HashMap<String, Object>();
        }
        defaultValues.put(columnName, defaultValue);
    }

    protected BaseDBTable(SQLiteOpenHelper helper, String tableName, Class<?> clazz) {
        mHelper = helper;
        mTableName = tableName;
        mTableClass = clazz;
    }

    /**
     * Each column becomes 'name' TYPE, with TEXT when no type was set. With primary key id and
     * name set to INTEGER default 0, columns [id, name] give "'id' TEXT PRIMARY KEY ,'name'
     * INTEGER DEFAULT 0 ".
     */
    private String composeFieldCMD() {
        List<String> columnList = getTableFieldString();
        StringBuilder buffer = new StringBuilder();
        String columnString;
        for (int i = 0; i < columnList.size(); i++) {
            columnString = columnList.get(i);

            String dataType;
            if (columnTypes != null) {
                dataType = columnTypes.remove(columnString);
                if (dataType == null || "".equals(dataType)) {
                    dataType = DEFAULT_TYPE;
                }
            } else {
                dataType = DEFAULT_TYPE;
            }

            buffer.append("'");
            buffer.append(columnString);
            buffer.append("'");
            buffer.append(" ");
            buffer.append(dataType);

            // Only a single primary key goes inline, and that column gets no DEFAULT clause even
            // if one was set.
            if (primaryKeys != null && primaryKeys.size() == 1
                    && columnString.equals(primaryKeys.get(0))) {
                buffer.append(" ");
                buffer.append(PRIMARY_KEY_TYPE);
            } else {
                buffer.append(" ");
                if (defaultValues != null) {
                    Object value = defaultValues.remove(columnString);
                    if (value instanceof Integer) {
                        buffer.append("DEFAULT " + value);
                    } else if (value != null) {
                        buffer.append("DEFAULT '" + value + "'");
                    }
                }
            }

            if (i == columnList.size() - 1) {
                buffer.append(" ");
            } else {
                buffer.append(" ,");
            }
        }

        // Two or more keys become a table-level constraint, so keys a and b append ", PRIMARY KEY
        // ( a, b  ) ".
        if (primaryKeys != null && primaryKeys.size() > 1) {
            buffer.append(", ");
            buffer.append(PRIMARY_KEY_TYPE);
            buffer.append(" ( ");
            for (int i = 0; i < primaryKeys.size(); i++) {
                buffer.append(primaryKeys.get(i));
                if (i == primaryKeys.size() - 1) {
                    buffer.append(" ");
                } else {
                    buffer.append(", ");
                }
            }
            buffer.append(" ) ");
        }

        if (columnTypes != null) {
            columnTypes.clear();
        }

        if (defaultValues != null) {
            defaultValues.clear();
        }

        if (primaryKeys != null) {
            primaryKeys.clear();
        }

        columnList.clear();

        return buffer.toString();
    }

    /**
     * Puts the auto-increment column first as INTEGER PRIMARY KEY AUTOINCREMENT. Table t with auto
     * _id and one column name gives "CREATE TABLE IF NOT EXISTS t( _id INTEGER PRIMARY KEY
     * AUTOINCREMENT, 'name' TEXT  );".
     */
    private String prepareCreateCMD(String fieldCMD) {
        String autoField = "";

        if (autoIncrementColumn != null && !"".equals(autoIncrementColumn)) {
            autoField += autoIncrementColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        }

        return CREATE_HEAD + mTableName + "( " + autoField + fieldCMD + ");";
    }

    /**
     * Drops any primary keys recorded so far. A later addPrimaryKey or setPrimaryKey drops the
     * auto-increment column in turn.
     */
    protected final void addAutoIncrement(String columnName) {
        if (columnName != null && !"".equals(columnName)) {
            autoIncrementColumn = columnName;
            primaryKeys = null;
        }
    }

    /**
     * Each call appends a key, so calling it twice makes a composite primary key.
     */
    protected final void addPrimaryKey(String primaryColumnName) {
        if (primaryColumnName != null && !"".equals(primaryColumnName)) {
            autoIncrementColumn = null;

            if (primaryKeys == null) {
                primaryKeys = new ArrayList<String>();
            }

            primaryKeys.add(primaryColumnName);
        }
    }

    /**
     * 本函式會清除所有欄位類型、預設值與主鍵的設定
     *
     * @return 建立資料表的SQL語法
     */
    public String getCreateTableCMD() {
        return prepareCreateCMD(composeFieldCMD());
    }

    /**
     * Unlike addPrimaryKey, this replaces any earlier keys with just this one column.
     */
    protected final void setPrimaryKey(String primaryColumnName) {
        if (primaryColumnName != null && !"".equals(primaryColumnName)) {
            autoIncrementColumn = null;

            primaryKeys = new ArrayList<String>();
            primaryKeys.add(primaryColumnName);
        }
    }
}
