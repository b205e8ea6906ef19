// Stands in for LitePal's table management and CRUD (org.litepal): maps a model class to its
// SQLite table and reads and writes its rows.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One model class and its table: the table is the lower-case simple class name, with an auto
 * {@code id} column and a column per String/number/boolean/Date field. A field holding another
 * model gives a {@code <model>_id} column here; a {@code List} of another model gives a
 * {@code <this model>_id} column in that model's table, set to this row's id on save.
 */
public final class TableMapper {

    private static final Map<Class<?>, TableMapper> MAPPERS = new HashMap<>();
    /** Classes whose table exists in {@link #ensuredDb}. */
    private static final Set<Class<?>> ENSURED = new HashSet<>();
    private static SQLiteDatabase ensuredDb;

    private final Class<?> modelClass;
    private final String table;
    private final Field idField;
    private final List<Field> columns = new ArrayList<>();
    /** Fields holding one other model (many-to-one). */
    private final List<Field> parents = new ArrayList<>();
    /** Fields holding a list of other models (one-to-many), with the element class. */
    private final Map<Field, Class<?>> children = new HashMap<>();

    private TableMapper(Class<?> modelClass) {
        this.modelClass = modelClass;
        this.table = tableName(modelClass);
        Field id = null;
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
                c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                Class<?> type = f.getType();
                // Only a field named id (in any case) with an int or long type becomes the id
                // here, whereas LitePal also accepts a field named _id.
                if (f.getName().equalsIgnoreCase("id") && (type == int.class || type == long.class
                        || type == Integer.class || type == Long.class)) {
                    f.setAccessible(true);
                    id = f;
                } else if (isColumnType(type)) {
                    f.setAccessible(true);
                    columns.add(f);
                } else if (LitePalSupport.class.isAssignableFrom(type)) {
                    f.setAccessible(true);
                    parents.add(f);
                } else if (List.class.isAssignableFrom(type)) {
                    Class<?> element = elementClass(f);
                    if (element != null && LitePalSupport.class.isAssignableFrom(element)) {
                        f.setAccessible(true);
                        children.put(f, element);
                    }
                }
            }
        }
        this.idField = id;
    }

    static String tableName(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.ROOT);
    }

    static String foreignKey(Class<?> c) {
        return tableName(c) + "_id";
    }

    private static Class<?> elementClass(Field f) {
        Type t = f.getGenericType();
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class) {
                return (Class<?>) args[0];
            }
        }
        return null;
    }

    private static boolean isColumnType(Class<?> t) {
        return t == String.class || t == int.class || t == Integer.class || t == long.class
                || t == Long.class || t == short.class || t == Short.class || t == double.class
                || t == Double.class || t == float.class || t == Float.class || t == boolean.class
                || t == Boolean.class || t == Date.class;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "text";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "real";
        }
        return "integer";
    }

    /**
     * The mapper of a model class, its table (and its child tables' link columns) created or
     * completed in the current database.
     */
    public static synchronized TableMapper of(Class<?> modelClass) {
        SQLiteDatabase db = Connector.getDatabase();
        if (db != ensuredDb) {
            ENSURED.clear();
            ensuredDb = db;
        }
        TableMapper mapper = MAPPERS.get(modelClass);
        if (mapper == null) {
            mapper = new TableMapper(modelClass);
            MAPPERS.put(modelClass, mapper);
        }
        // Each table is created or extended on the first use of its class, with no mapping list or
        // version. LitePal instead creates the tables of the classes listed in litepal.xml and
        // changes them when that file's version rises.
        if (ENSURED.add(modelClass)) {
            try {
                mapper.ensureTable(db);
            } catch (RuntimeException e) {
                ENSURED.remove(modelClass);
                throw e;
            }
        }
        return mapper;
    }

    private void ensureTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(table)
                .append(" (id integer primary key autoincrement");
        for (Field f : columns) {
            sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
        }
        for (Field f : parents) {
            sql.append(", ").append(foreignKey(f.getType())).append(" integer");
        }
        db.execSQL(sql.append(')').toString());
        // A table made by an earlier version of the class gets the columns it lacks.
        for (Field f : columns) {
            addColumnIfMissing(db, f.getName(), sqlType(f.getType()));
        }
        for (Field f : parents) {
            addColumnIfMissing(db, foreignKey(f.getType()), "integer");
        }
        for (Class<?> child : children.values()) {
            of(child).addColumnIfMissing(db, foreignKey(modelClass), "integer");
        }
    }

    private void addColumnIfMissing(SQLiteDatabase db, String column, String type) {
        Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            int nameIndex = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(nameIndex))) {
                    return;
                }
            }
        } finally {
            c.close();
        }
        db.execSQL("alter table " + table + " add column " + column + " " + type);
    }

    // ---- writing ----

    /**
     * Inserts an unsaved model or rewrites the row of a saved one, then links the models in its
     * lists to it (saving those not yet saved).
     */
    public static void save(LitePalSupport model) {
        TableMapper mapper = of(model.getClass());
        SQLiteDatabase db = Connector.getDatabase();
        ContentValues values = new ContentValues();
        for (Field f : mapper.columns) {
            put(values, f.getName(), get(f, model));
        }
        for (Field f : mapper.parents) {
            LitePalSupport parent = (LitePalSupport) get(f, model);
            if (parent != null && parent.isSaved()) {
                values.put(foreignKey(f.getType()), parent.getBaseObjId());
            }
        }
        if (model.isSaved()) {
            db.update(mapper.table, values, "id = ?", new String[]{String.valueOf(model.getBaseObjId())});
        } else {
            // A failed insert reaches the caller as android.database.SQLException, unlike
            // LitePal's saveThrows, which wraps save failures in its own LitePalSupportException.
            long id = db.insertOrThrow(mapper.table, null, values);
            mapper.assignId(model, id);
        }
        for (Map.Entry<Field, Class<?>> child : mapper.children.entrySet()) {
            Collection<?> list = (Collection<?>) get(child.getKey(), model);
            if (list == null) {
                continue;
            }
            ContentValues link = new ContentValues();
            link.put(foreignKey(mapper.modelClass), model.getBaseObjId());
            for (Object o : list) {
                LitePalSupport item = (LitePalSupport) o;
                if (item == null) {
                    continue;
                }
                if (!item.isSaved()) {
                    save(item);
                }
                db.update(of(item.getClass()).table, link, "id = ?",
                        new String[]{String.valueOf(item.getBaseObjId())});
            }
        }
    }

    /**
     * Writes the fields that differ from their Java default, and those marked with setToDefault,
     * to the rows matching conditions (a where clause then its arguments; none: every row).
     */
    public static int update(LitePalSupport model, String... conditions) {
        TableMapper mapper = of(model.getClass());
        ContentValues values = new ContentValues();
        Set<String> toDefault = model.fieldsToSetToDefault;
        for (Field f : mapper.columns) {
            Object value = get(f, model);
            if (!isDefault(value) || containsIgnoreCase(toDefault, f.getName())) {
                put(values, f.getName(), value);
            }
        }
        toDefault.clear();
        if (values.size() == 0) {
            return 0;
        }
        return Connector.getDatabase().update(mapper.table, values, where(conditions), args(conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        TableMapper mapper = of(modelClass);
        return Connector.getDatabase().delete(mapper.table, where(conditions), args(conditions));
    }

    private void assignId(LitePalSupport model, long id) {
        model.baseObjId = id;
        if (idField != null) {
            Class<?> t = idField.getType();
            set(idField, model, (t == int.class || t == Integer.class) ? (Object) (int) id : (Object) id);
        }
    }

    private static boolean containsIgnoreCase(Set<String> names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDefault(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Boolean) {
            return !(Boolean) value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue() == 0;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() == 0;
        }
        return false;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    // ---- reading ----

    /**
     * The rows matching conditions (a where clause then its arguments; none: every row).
     */
    public static <T> List<T> find(Class<T> modelClass, String orderBy, String limit, String... conditions) {
        TableMapper mapper = of(modelClass);
        String[] select = new String[mapper.columns.size() + 1];
        select[0] = "id";
        for (int i = 0; i < mapper.columns.size(); i++) {
            select[i + 1] = mapper.columns.get(i).getName();
        }
        List<T> result = new ArrayList<>();
        Cursor c = Connector.getDatabase().query(mapper.table, select, where(conditions),
                args(conditions), null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                T model = newInstance(modelClass);
                mapper.assignId((LitePalSupport) model, c.getLong(0));
                for (int i = 0; i < mapper.columns.size(); i++) {
                    Field f = mapper.columns.get(i);
                    if (c.isNull(i + 1)) {
                        if (!f.getType().isPrimitive()) {
                            set(f, model, null);
                        }
                    } else {
                        set(f, model, read(c, i + 1, f.getType()));
                    }
                }
                result.add(model);
            }
        } finally {
            c.close();
        }
        return result;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) {
            return c.getString(i);
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(i);
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        }
        return new Date(c.getLong(i));
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass.getName() + " needs a no-argument constructor", e);
        }
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    private static Object get(Field f, Object model) {
        try {
            return f.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object model, Object value) {
        try {
            f.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
