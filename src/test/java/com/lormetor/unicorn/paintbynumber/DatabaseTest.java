/*
 * Robolectric test that DBHelper creates every table on a fresh install and upgrades a database
 * left at the previous version. One older file keeps its TimeTable row and gains both the missing
 * time column and the UserWork table. Another older file, whose UserWork has a column the model
 * lacks, has its whole upgrade rolled back.
 */
package com.lormetor.unicorn.paintbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormetor.unicorn.paintbynumber.database.DBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @After
    public void dropDatabase() throws Exception {
        FreshDatabase.drop();
    }


    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        // sqlite_master also lists SQLite's own tables, so callers only check that the expected
        // names are present.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                // Names are lowercased because SQLite keeps them in the case they were created
                // with, such as TimeTable.
                names.add(c.getString(0).toLowerCase());
            }
        }
        return names;
    }

    @Test
    public void createsAllTablesAndKeepsRowsOfAnOlderVersion() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> created = tables(DBHelper.getInstance(app).getWritableDatabase());
        for (String table : new String[]{"imginfo", "timetable", "userwork", "tipsinfo", "painbynumberinfobean"}) {
            assertTrue(table, created.contains(table));
        }
        // The helper holds its database open, so it is closed before the file is deleted and
        // replaced.
        DBHelper.getInstance(app).close();

        // an older version: fewer columns, and a row to keep
        app.deleteDatabase("paintByNumber.db");
        SQLiteDatabase old = app.openOrCreateDatabase("paintByNumber.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE TimeTable (id INTEGER PRIMARY KEY AUTOINCREMENT, tname VARCHAR)");
        old.execSQL("INSERT INTO TimeTable (id, tname) VALUES (?, ?)", new Object[]{7, "time"});
        // Setting the version one below DB_VERSION makes the helper run its upgrade on the next
        // open.
        old.setVersion(DBHelper.DB_VERSION - 1);
        old.close();

        SQLiteDatabase upgraded = DBHelper.getInstance(app).getWritableDatabase();
        assertTrue(tables(upgraded).contains("userwork"));
        try (Cursor c = upgraded.rawQuery("SELECT id, tname, time FROM TimeTable", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(7, c.getInt(0));
            assertEquals("time", c.getString(1));
            // The column added by the upgrade is null for the old row.
            assertTrue(c.isNull(2));
        }
        DBHelper.getInstance(app).close();

        // a copy that fails (a column the model no longer has) undoes the upgrade
        app.deleteDatabase("paintByNumber.db");
        old = app.openOrCreateDatabase("paintByNumber.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE UserWork (id INTEGER PRIMARY KEY AUTOINCREMENT, svgFileName VARCHAR, removed VARCHAR)");
        old.execSQL("INSERT INTO UserWork (svgFileName, removed) VALUES (?, ?)", new Object[]{"101", "x"});
        old.setVersion(DBHelper.DB_VERSION - 1);
        old.close();
        upgraded = DBHelper.getInstance(app).getWritableDatabase();
        // After the failure no transaction is left open and the version stays one below, so the
        // next open tries the upgrade again.
        assertFalse(upgraded.inTransaction());
        assertEquals(DBHelper.DB_VERSION - 1, upgraded.getVersion());
        try (Cursor c = upgraded.rawQuery("SELECT svgFileName, removed FROM UserWork", null)) {
            assertEquals(1, c.getCount());
        }
    }
}
