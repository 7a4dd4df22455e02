/*
 * Stand-in for the LitePal library, which no registry here serves: only what the app calls.
 * DataSupport is the base class of a table bean: save() writes the bean's fields as one row, and
 * the static methods count, delete and read rows of a bean class. Conditions are a where clause
 * with '?' placeholders followed by its values, which are bound as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    /** Row id once saved, 0 before. */
    private transient long baseObjId;

    /** Inserts this bean as a new row, or updates its row if it was saved before. */
    public synchronized boolean save() {
        String table = Connector.tableFor(getClass());
        SQLiteDatabase db = Connector.getDatabase();
        ContentValues values = new ContentValues();
        try {
            // Only fields of column types are written here; unlike LitePal, associated models are
            // not saved along with this one.
            for (Field field : Connector.persistedFields(getClass())) {
                putValue(values, field.getName(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        if (baseObjId > 0) {
            return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(table, null, values);
        if (id > 0) {
            baseObjId = id;
        }
        return id > 0;
    }

    public static synchronized int count(Class<?> modelClass) {
        String table = Connector.tableFor(modelClass);
        Cursor cursor = Connector.getDatabase().rawQuery("select count(*) from " + table, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Deletes the rows matching conditions[0] with conditions[1..] as its values; all rows without conditions. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String table = Connector.tableFor(modelClass);
        String whereClause = conditions != null && conditions.length > 0 ? conditions[0] : null;
        return Connector.getDatabase().delete(table, whereClause, whereArgs(conditions));
    }

    /**
     * Takes no ids, unlike LitePal's findAll(Class, long... ids), so every row of the table comes
     * back.
     */
    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String selection, String[] args) {
        String table = Connector.tableFor(modelClass);
        List<Field> fields = Connector.persistedFields(modelClass);
        List<T> result = new ArrayList<>();
        // Every read here is sorted by id; LitePal adds an order to a query only when one is asked
        // for.
        Cursor cursor = Connector.getDatabase().query(table, null, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T bean = modelClass.newInstance();
                for (Field field : fields) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (column >= 0 && !cursor.isNull(column)) {
                        field.set(bean, readValue(cursor, column, field.getType()));
                    }
                }
                if (bean instanceof DataSupport) {
                    ((DataSupport) bean).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                }
                result.add(bean);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String || value instanceof Character) {
            values.put(key, value.toString());
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(key, ((Number) value).doubleValue());
        } else {
            values.put(key, ((Number) value).longValue());
        }
    }

    private static Object readValue(Cursor cursor, int column, Class<?> type) {
        if (type == String.class) return cursor.getString(column);
        if (type == char.class || type == Character.class) {
            String s = cursor.getString(column);
            return s.isEmpty() ? '\0' : s.charAt(0);
        }
        if (type == int.class || type == Integer.class) return cursor.getInt(column);
        if (type == long.class || type == Long.class) return cursor.getLong(column);
        if (type == short.class || type == Short.class) return cursor.getShort(column);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(column);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(column) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(column);
        return cursor.getDouble(column);
    }
}
