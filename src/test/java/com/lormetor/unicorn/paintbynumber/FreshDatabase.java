package com.lormetor.unicorn.paintbynumber;

import com.lormetor.unicorn.paintbynumber.database.DBHelper;

import java.lang.reflect.Field;

/**
 * DBHelper keeps one open database per process, but Robolectric gives every test a new
 * Application and data folder in the same process: each test class drops it after every test.
 */
public final class FreshDatabase {

    public static void drop() throws Exception {
        Field field = DBHelper.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        DBHelper helper = (DBHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }
}
