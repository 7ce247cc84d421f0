// Stand-in for ActiveAndroid's Model (com.activeandroid), which no registry serves: a subclass
// annotated @Table keeps its @Column fields in one SQLite row, under an "Id" primary key.
// Column types: String, int/long (and boxed), boolean, byte[] (BLOB), java.util.Date (millis).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Model {
    private Long id;

    public final Long getId() {
        return id;
    }

    /** Inserts this object's row, or updates it once it has an id. */
    public final void save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        // This stub creates the table lazily on every save and read, whereas ActiveAndroid creates
        // its models' tables when the database is first created.
        String table = createTable(db, getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String name = columnName(field);
                if (value == null) values.putNull(name);
                else if (value instanceof String) values.put(name, (String) value);
                else if (value instanceof Integer) values.put(name, (Integer) value);
                else if (value instanceof Long) values.put(name, (Long) value);
                else if (value instanceof Boolean) values.put(name, (Boolean) value);
                else if (value instanceof byte[]) values.put(name, (byte[]) value);
                else values.put(name, ((Date) value).getTime());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id == null) id = db.insert(table, null, values);
        else db.update(table, values, "Id=?", new String[]{String.valueOf(id)});
    }

    /** Every row of type's table, each as a new instance (no-arg constructor) with its fields filled. */
    public static <T extends Model> List<T> findAll(Class<T> type) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(createTable(db, type), null, null, null, null, null, null)) {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                ((Model) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndexOrThrow(columnName(field));
                    if (cursor.isNull(index)) continue;
                    Class<?> t = field.getType();
                    if (t == String.class) field.set(model, cursor.getString(index));
                    else if (t == int.class || t == Integer.class) field.set(model, cursor.getInt(index));
                    else if (t == long.class || t == Long.class) field.set(model, cursor.getLong(index));
                    else if (t == boolean.class || t == Boolean.class) field.set(model, cursor.getInt(index) != 0);
                    else if (t == byte[].class) field.set(model, cursor.getBlob(index));
                    else field.set(model, new Date(cursor.getLong(index)));
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** Creates type's table if it is missing and returns its name. */
    private static String createTable(SQLiteDatabase db, Class<?> type) {
        String table = type.getAnnotation(Table.class).name();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            sql.append(", \"").append(columnName(field)).append("\" ").append(sqlType(field.getType()));
        }
        db.execSQL(sql.append(")").toString());
        return table;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == byte[].class) return "BLOB";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class) return "INTEGER";
        // Float, double and Model-reference fields fail here in this stub, whereas ActiveAndroid
        // stores them too.
        throw new IllegalArgumentException("Unsupported column type " + t.getName());
    }

    /** The @Column fields of type and of its superclasses below Model. */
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

    private static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }
}
