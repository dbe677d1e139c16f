/*
 * Opens the app's single SQLite database through ORMLite, creates the five entity tables and hands
 * out one cached DAO per entity. getInstance builds one shared helper from the application
 * context. Each DAO getter looks its DAO up once and keeps it until close clears the cache. On a
 * version change, onUpgrade rebuilds every table, each in its own nested transaction. It renames
 * the table to a temp table, creates it again from the current entity class and copies the old
 * rows back.
 */
package com.lormetor.unicorn.paintbynumber.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    // 数据库名
    private final static String DOWNLOAD_DB_NAME = "paintByNumber.db";
    /**
     * Raising this number makes the next open call onUpgrade, which rebuilds all five tables
     * whatever the old number was.
     */
    public static final int DB_VERSION = 19;

    private Dao<ImgInfo, Integer> mDao;
    private Dao<TimeTable, Integer> timeDao;
    private Dao<TipsInfo, Integer> tipsDao;
    private Dao<UserWork, Integer> userWorkDao;
    private Dao<PainByNumberInfoBean, Integer> mPainByNumberInfoBeanIntegerDao;
    private static DBHelper mInstance;

    private DBHelper(Context context) {
        super(context, DOWNLOAD_DB_NAME, null, DB_VERSION);
    }

    /**
     * Stores the application context, so the shared helper does not keep a passed Activity alive.
     */
    public static synchronized DBHelper getInstance(Context context) {
        Context mContext = context.getApplicationContext();
        if (mInstance == null) {
            synchronized (DBHelper.class) {
                if (mInstance == null) {
                    mInstance = new DBHelper(mContext);
                }
            }
        }
        return mInstance;
    }

    /**
     * Each DAO getter caches its DAO. If the lookup throws, the getter returns null and tries
     * again on the next call.
     */
    public Dao<PainByNumberInfoBean, Integer> getPaintByNumberDao() {
        if (mPainByNumberInfoBeanIntegerDao == null) {
            try {
                mPainByNumberInfoBeanIntegerDao = getDao(PainByNumberInfoBean.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mPainByNumberInfoBeanIntegerDao;
    }

    public Dao<ImgInfo, Integer> getDao() {
        if (mDao == null) {
            try {
                mDao = getDao(ImgInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mDao;
    }

    public Dao<TipsInfo, Integer> getTipsDao() {
        if (tipsDao == null) {
            try {
                tipsDao = getDao(TipsInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return tipsDao;
    }

    public Dao<UserWork, Integer> getUserWorkDao() {
        if (userWorkDao == null) {
            try {
                userWorkDao = getDao(UserWork.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return userWorkDao;
    }

    public Dao<TimeTable, Integer> getTimeDao() {
        if (timeDao == null) {
            try {
                timeDao = getDao(TimeTable.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return timeDao;
    }

    /**
     * Clears the cached DAOs after closing, so the getters build fresh ones against a reopened
     * connection.
     */
    @Override
    public void close() {
        super.close();
        mDao = null;
        timeDao = null;
        tipsDao = null;
        userWorkDao = null;
        mPainByNumberInfoBeanIntegerDao = null;
    }

    /**
     * One try covers all five tables, so an exception stops the tables after it from being
     * created. createTableIfNotExists leaves existing tables untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ImgInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, TimeTable.class);
            TableUtils.createTableIfNotExists(connectionSource, UserWork.class);
            TableUtils.createTableIfNotExists(connectionSource, TipsInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, PainByNumberInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * oldVersion and newVersion are not consulted: every table goes through the same rebuild, in
     * the order listed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        updateTable(sqliteDatabase, connectionSource, ImgInfo.class);
        updateTable(sqliteDatabase, connectionSource, TimeTable.class);
        updateTable(sqliteDatabase, connectionSource, UserWork.class);
        updateTable(sqliteDatabase, connectionSource, TipsInfo.class);
        updateTable(sqliteDatabase, connectionSource, PainByNumberInfoBean.class);
    }

    /**
     * 更新表数据库
     *
     * @param sqLiteDatabase
     * @param connectionSource
     */
    private void updateTable(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, Class<?> mPortTableClass) {
        // Nested inside the transaction that SQLiteOpenHelper already holds while onUpgrade runs.
        sqLiteDatabase.beginTransaction();
        try {
            // Ensures there is a table to rename when the entity is new in this version; the copy
            // below then moves zero rows.
            TableUtils.createTableIfNotExists(connectionSource, mPortTableClass);
            // For example, TimeTable becomes TimeTable_temp. The simple class name serves as the
            // table name. SQLite compares names without regard to case, so ImgInfo also reaches
            // the table declared as imgInfo.
            String tempTableName = mPortTableClass.getSimpleName() + "_temp";
            execSQL(sqLiteDatabase, "ALTER TABLE " + mPortTableClass.getSimpleName() + " RENAME TO " + tempTableName, null);
            // Creates the table from the entity's current fields through the helper's own
            // connection source.
            onCreateTable(sqLiteDatabase, mPortTableClass);
            // Columns come from the old table, for example id, tname, time. Each must still exist
            // in the new table, or the INSERT throws and the transaction ends unmarked.
            String[] columnNames = getColumnNames(sqLiteDatabase, tempTableName);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < columnNames.length; ++i) {
                sb.append(columnNames[i]);
                if (i != columnNames.length - 1) {
                    sb.append(",");
                }
            }
            String columnsSeperated = sb.toString();
            // Copies rows column by column, for example INSERT INTO TimeTable (id,tname,time)
            // SELECT id,tname,time FROM TimeTable_temp. Columns added in the new version take
            // their defaults.
            execSQL(sqLiteDatabase, "INSERT INTO " + mPortTableClass.getSimpleName() + " " +
                    "(" + columnsSeperated + ") " +
                    " SELECT " + columnsSeperated + " FROM " + tempTableName, null);
            execSQL(sqLiteDatabase, "DROP TABLE IF EXISTS " + tempTableName, null);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unmarked after a failure, this rolls back the whole upgrade that encloses it, the new
            // version too, so the rows stay and the next open tries again.
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Get columns of table
     *
     * @return String[] columns
     */
    String[] getColumnNames(SQLiteDatabase db, String tableName) {
        String[] columnNames = null;
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (null != cursor) {
            int columnIndex = cursor.getColumnIndex("name");
            // Without a name field in the result, the method returns null.
            if (-1 == columnIndex) {
                cursor.close();
                return columnNames;
            }
            int index = 0;
            // Sized from the row count, so each column name fills one slot in table order.
            columnNames = new String[cursor.getCount()];
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext(), index++) {
                columnNames[index] = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return columnNames;
    }

    /**
     * Create table in SQLite database
     *
     * @param sqliteDatabase
     * @param tableConfig
     */
    private void onCreateTable(SQLiteDatabase sqliteDatabase, Class<?> tableConfig) {
        try {
            TableUtils.createTable(connectionSource, tableConfig);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * A null argument array selects the plain execSQL form, which takes no bind values.
     */
    private void execSQL(SQLiteDatabase db, String sql, Object[] objectArray) {
        if (null != objectArray) {
            db.execSQL(sql, objectArray);
        } else {
            db.execSQL(sql);
        }
    }
}
