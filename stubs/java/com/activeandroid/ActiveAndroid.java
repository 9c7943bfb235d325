/*
 * Keeps one shared SQLiteOpenHelper and the set of tables already created; database() builds a
 * model's table from its @Column fields on first use, and rows() and values() map between cursors,
 * ContentValues and fields by reflection.
 */
package com.activeandroid;

// Stands in for ActiveAndroid's setup and storage (the ORM is not on Maven Central): one SQLite
// file; each @Table model gets its table on first use, with an "id" key and its @Column fields.

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;
    private static Set<String> sTables = new HashSet<>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database of this context, closing the one opened before.
     */
    public static synchronized void initialize(Context context) {
        if (sHelper != null) {
            sHelper.close();
        }
        // The name and version are fixed and both callbacks are empty in this stub; ActiveAndroid
        // itself reads them from manifest meta-data and creates its tables in onCreate.
        sHelper = new SQLiteOpenHelper(context, "tortarex.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sTables = new HashSet<>();
    }

    /**
     * The database, with the table of the type created if missing.
     */
    public static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        SQLiteDatabase db = sHelper.getWritableDatabase();
        String table = tableName(type);
        if (!sTables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Column column = field.getAnnotation(Column.class);
                sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
                if (column.unique()) {
                    sql.append(" UNIQUE");
                }
            }
            db.execSQL(sql.append(')').toString());
            sTables.add(table);
        }
        return db;
    }

    public static String tableName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }

    /**
     * Reads every row of the cursor into a new instance of the type, then closes the cursor.
     */
    public static <T extends Model> List<T> rows(Class<T> type, Cursor cursor) {
        List<T> rows = new ArrayList<>();
        try {
            List<Field> columns = columns(type);
            while (cursor.moveToNext()) {
                T row = type.getDeclaredConstructor().newInstance();
                row.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    if (index < 0) {
                        continue;
                    }
                    if (cursor.isNull(index)) {
                        if (!field.getType().isPrimitive()) {
                            field.set(row, null);
                        }
                    } else {
                        field.set(row, read(cursor, index, field.getType()));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    static ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(model);
                if (value instanceof Model) {
                    value = ((Model) value).getId();
                }
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (Model.class.isAssignableFrom(type)) {
            return new Select().from(type.asSubclass(Model.class)).where("id = ?", cursor.getLong(index)).executeSingle();
        }
        return cursor.getString(index);
    }

    private static String sqlType(Class<?> type) {
        // Every type but String becomes INTEGER in this stub; ActiveAndroid maps floating-point
        // fields to REAL and byte arrays to BLOB.
        return type == String.class ? "TEXT" : "INTEGER";
    }

    /**
     * The @Column fields of the type and its superclasses up to Model.
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
