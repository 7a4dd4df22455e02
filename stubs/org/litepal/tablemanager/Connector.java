/*
 * Stand-in for the LitePal library, which no registry here serves: only what the app calls.
 * Connector.getDatabase() opens (and creates) the app's SQLite database; the table of a model
 * class is created from its fields the first time the class is used (see tableFor).
 */
package org.litepal.tablemanager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Connector {

    /**
     * The name and version are fixed here, while LitePal reads both from litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";
    private static final int DB_VERSION = 1;

    private static SQLiteOpenHelper sHelper;
    private static final Set<String> sTables = new HashSet<>();

    /** Opens the writable database, creating the file on first use. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            // Both callbacks are empty in this stub, so tables come only from tableFor; LitePal
            // builds and upgrades the tables listed in litepal.xml from these callbacks.
            sHelper = new SQLiteOpenHelper(LitePalApplication.getContext(), DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * The table of a model class: named after the class, one column per persisted field plus the
     * "id" key. Created if it does not exist yet.
     */
    public static synchronized String tableFor(Class<?> modelClass) {
        String table = modelClass.getSimpleName();
        if (!sTables.contains(table)) {
            StringBuilder sql = new StringBuilder("create table if not exists ")
                    .append(table).append(" (id integer primary key autoincrement");
            for (Field field : persistedFields(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
            }
            sql.append(')');
            getDatabase().execSQL(sql.toString());
            sTables.add(table);
        }
        return table;
    }

    /** Instance fields of the class and its superclasses below DataSupport. */
    public static List<Field> persistedFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != Object.class
                && !c.getName().equals("org.litepal.crud.DataSupport"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || columnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "text";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "integer";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "real";
        }
        return null;
    }
}
