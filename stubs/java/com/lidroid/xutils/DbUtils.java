// Stand-in for xUtils 2's DbUtils: a small object store over Android's SQLite, one database file for the app.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tables come from @Table (the class's simple name when absent); columns are the non-static fields of the class and
 * its superclasses, named by @Column or the field name. A field named "id" is the INTEGER PRIMARY KEY AUTOINCREMENT
 * key, set back on save. A table is created the first time a class is used. Values are always bound as parameters.
 */
public class DbUtils {

    /**
     * The database file is always named app.db here, unlike xUtils 2, whose default DbUtils
     * database is xUtils.db.
     */
    private static final String DB_NAME = "app.db";
    private static DbUtils instance;

    private final Context appContext;
    private final SQLiteDatabase db;
    private final Set<String> createdTables = new HashSet<String>();

    private DbUtils(Context appContext) {
        this.appContext = appContext;
        this.db = appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized DbUtils create(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext || !instance.db.isOpen()) {
            instance = new DbUtils(appContext);
        }
        return instance;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        String table = tableName(entityType);
        if (createdTables.contains(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
        List<Field> fields = columnFields(entityType);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            String column = columnName(field);
            sql.append(i > 0 ? ", " : "").append('"').append(column).append("\" ");
            sql.append("id".equals(column) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
        }
        sql.append(")");
        execNonQuery(sql.toString());
        createdTables.add(table);
    }

    /**
     * This save writes the new row id back into the entity's id field, unlike xUtils 2's save,
     * which leaves the field as it was and leaves that to saveBindingId.
     */
    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : columnFields(entity.getClass())) {
                String column = columnName(field);
                Object value = field.get(entity);
                if ("id".equals(column)) {
                    idField = field;
                    if (value == null || ((Number) value).longValue() == 0) {
                        continue;
                    }
                }
                putValue(values, column, value);
            }
            long rowId = db.insertOrThrow(quoted(tableName(entity.getClass())), null, values);
            if (idField != null) {
                setNumber(entity, idField, rowId);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        createTableIfNotExist(entities.get(0).getClass());
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        @SuppressWarnings("unchecked")
        Class<T> entityType = (Class<T>) selector.getEntityType();
        createTableIfNotExist(entityType);
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columnFields(entityType);
            cursor = db.rawQuery("SELECT * FROM " + quoted(tableName(entityType)), null);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(columnName(field));
                    if (index >= 0 && !cursor.isNull(index)) {
                        readValue(cursor, index, entity, field);
                    }
                }
                result.add(entity);
            }
            return result;
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        Object[] args = sqlInfo.getBindArgs();
        String[] stringArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            stringArgs[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        List<DbModel> result = new ArrayList<DbModel>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sqlInfo.getSql(), stringArgs);
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    model.add(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
                }
                result.add(model);
            }
            return result;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            db.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Deletes the entity's row by its id. */
    public void delete(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        try {
            Field idField = findIdField(entity.getClass());
            if (idField == null) {
                throw new DbException("no id field in " + entity.getClass().getName());
            }
            db.delete(quoted(tableName(entity.getClass())), "\"id\" = ?", new String[]{String.valueOf(idField.get(entity))});
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        createTableIfNotExist(entityType);
        execNonQuery("DELETE FROM " + quoted(tableName(entityType)));
    }

    private static String tableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null && table.name().length() > 0 ? table.name() : entityType.getSimpleName();
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null && column.column().length() > 0 ? column.column() : field.getName();
    }

    private static String quoted(String name) {
        return "\"" + name + "\"";
    }

    /** The stored fields, superclass fields first; fields of a type SQLite cannot hold are left out. */
    private static List<Field> columnFields(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> cls = entityType; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            List<Field> own = new ArrayList<Field>();
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                own.add(field);
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    private static Field findIdField(Class<?> entityType) {
        for (Field field : columnFields(entityType)) {
            if ("id".equals(columnName(field))) {
                return field;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static void readValue(Cursor cursor, int index, Object entity, Field field) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else {
            setNumber(entity, field, cursor.getLong(index));
        }
    }

    private static void setNumber(Object entity, Field field, long value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(entity, (int) value);
        } else {
            field.set(entity, value);
        }
    }
}
