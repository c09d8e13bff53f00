// Stand-in for LitePal (not served by a registry): the base of stored models, saved into and
// deleted from SQLite by reflection over their fields.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a model's stored fields to a table named after its simple class name, creating that table
 * on every save and inserting or updating by the row id kept in baseObjId.
 */
public class LitePalSupport {
    private long baseObjId;

    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Column column = field.getAnnotation(Column.class);
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.getName().equals("id")
                        || (column != null && column.ignore()) || !stored(field.getType())) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean stored(Class<?> type) {
        // In this stub, java.util.Date fields are never stored because this check drops them,
        // unlike LitePal, which maps Date fields to columns.
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class;
    }

    public static void createTable(SQLiteDatabase db, Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName()
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            Class<?> type = field.getType();
            boolean text = type == String.class;
            boolean real = type == float.class || type == double.class || type == Float.class || type == Double.class;
            sql.append(", ").append(field.getName()).append(text ? " TEXT" : real ? " REAL" : " INTEGER");
        }
        db.execSQL(sql.append(")").toString());
    }

    private boolean isSaved() {
        return baseObjId > 0;
    }

    public boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        createTable(db, getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value == null) values.putNull(field.getName());
                else if (value instanceof Boolean) values.put(field.getName(), (Boolean) value ? 1 : 0);
                else values.put(field.getName(), value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = getClass().getSimpleName();
        if (isSaved()) {
            return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        assignBaseObjId(db.insert(table, null, values));
        return baseObjId > 0;
    }

    public int delete() {
        if (!isSaved()) return 0;
        int rows = LitePal.getDatabase().delete(getClass().getSimpleName(), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /** The row id, mirrored into the model's own "id" field where it has one. */
    public void assignBaseObjId(long id) {
        baseObjId = id;
        try {
            Field field = getClass().getDeclaredField("id");
            field.setAccessible(true);
            if (field.getType() == long.class) field.setLong(this, id);
            else if (field.getType() == int.class) field.setInt(this, (int) id);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
            // a model without an "id" field keeps only baseObjId
        }
    }
}
