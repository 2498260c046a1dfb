package com.calnolor.framework.core.business.main.life.step.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A small SQLite store for plain beans: each class gets a table named after it, with one TEXT
 * column per String field. Values always go in as SQL parameters.
 */
public class DbUtils {

    private static SQLiteOpenHelper helper;

    /**
     * Opens (creating if needed) the database; the first call wins.
     */
    public static synchronized void createDb(Context context, String dbName) {
        if (helper == null) {
            // The application context keeps the helper from holding on to an activity.
            helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
                // Tables are created on demand in table(), so onCreate and onUpgrade do nothing.
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    /**
     * Rows of cls whose column field equals whereArgs[0], oldest first; empty before createDb.
     */
    public static synchronized <T> List<T> getQueryByWhere(Class<T> cls, String field, String[] whereArgs) {
        List<T> list = new ArrayList<>();
        if (helper == null) {
            return list;
        }
        List<Field> columns = columns(cls);
        // Throws IllegalArgumentException before any SQL runs when field is not a String field of
        // cls.
        column(columns, field);
        // Ordered by _id, which is the insertion order.
        Cursor cursor = table(cls, columns).query(cls.getSimpleName(), null, field + "=?", whereArgs, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // cls needs an accessible no-argument constructor.
                T item = cls.newInstance();
                for (Field f : columns) {
                    f.set(item, cursor.getString(cursor.getColumnIndexOrThrow(f.getName())));
                }
                list.add(item);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Updates the rows whose keyField matches the item's, or inserts the item when there are none.
     */
    public static synchronized void save(Object item, String keyField) {
        if (helper == null) {
            return;
        }
        Class<?> cls = item.getClass();
        List<Field> columns = columns(cls);
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns) {
                values.put(f.getName(), (String) f.get(item));
            }
            String key = (String) column(columns, keyField).get(item);
            SQLiteDatabase db = table(cls, columns);
            // update changes every matching row, and insert runs only when none matched, so a key
            // saved once stays a single row.
            if (db.update(cls.getSimpleName(), values, keyField + "=?", new String[]{key}) == 0) {
                db.insert(cls.getSimpleName(), null, values);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> columns = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            // Only the class's own non-static String fields are stored; inherited fields and other
            // types are not.
            if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                columns.add(f);
            }
        }
        return columns;
    }

    /**
     * Only a field of the bean may name a column, so no caller text reaches the SQL itself.
     */
    private static Field column(List<Field> columns, String name) {
        for (Field f : columns) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("no column " + name);
    }

    private static SQLiteDatabase table(Class<?> cls, List<Field> columns) {
        // The table is named after the simple class name, so two classes with the same simple name
        // share one table.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(cls.getSimpleName())
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        // IF NOT EXISTS never alters an existing table. A String field added later has no column,
        // and reading it throws from getColumnIndexOrThrow.
        for (Field f : columns) {
            sql.append(", ").append(f.getName()).append(" TEXT");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
    }
}
