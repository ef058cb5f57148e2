// Small replacement of LitePal 1.x's DataSupport API on Android's SQLiteDatabase (the database that
// LitePal.initialize opens). A model class extends DataSupport; its table (simple class name in
// lower case) is made on first use from the non-static, non-transient int/long/short/float/double/
// boolean (and boxed) and String fields of the class and its superclasses, plus "id" INTEGER
// PRIMARY KEY AUTOINCREMENT. Other field types (e.g. List) are not stored. Rows are read back
// through the no-arg constructor and reflection.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataSupport {

    private static final String TAG = "LitePal";
    /**
     * Only these types get a column; LitePal itself also stores char, Character and java.util.Date
     * fields, which this stub leaves out.
     */
    private static final List<Class<?>> TYPES = Arrays.asList(int.class, Integer.class, long.class, Long.class,
            short.class, Short.class, float.class, Float.class, double.class, Double.class,
            boolean.class, Boolean.class, String.class);
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final Set<String> CREATED = new HashSet<>();
    private static SQLiteDatabase createdIn;

    /** Row id of this object once saved or read; 0 while unsaved. */
    transient long baseObjId;

    // ---- instance ----

    /** Inserts this object, or updates its row when it is already saved. */
    public boolean save() {
        try {
            saveOrThrow();
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "save failed", e);
            return false;
        }
    }

    public AsyncExecutor<Boolean, SaveCallback> saveAsync() {
        return new AsyncExecutor<>(this::save, (cb, r) -> cb.onFinish(r));
    }

    /** Updates the rows matching the conditions with this object's fields that hold no default value. */
    public int updateAll(String... conditions) {
        // LitePal offers setToDefault() to force a 0, false or null into such an update; this stub
        // has no such method, so updateAll never writes a default value, though updateAllAsync
        // with ContentValues can.
        SQLiteDatabase db = LitePal.getDatabase();
        String table = table(db, getClass());
        ContentValues values = values(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return db.update(table, values, clause(conditions), args(conditions));
    }

    synchronized void saveOrThrow() {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = table(db, getClass());
        ContentValues values = values(this, false);
        if (baseObjId > 0) {
            db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
        } else {
            assignId(this, db.insertOrThrow(table, "id", values));
        }
    }

    // ---- static ----

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(clause(conditions), args(conditions));
    }

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "id asc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static int count(Class<?> modelClass) {
        return count(modelClass, null, null);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = LitePal.getDatabase();
        return db.delete(table(db, modelClass), clause(conditions), args(conditions));
    }

    /** Saves every object in one transaction; throws (and rolls back) when one fails. */
    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.saveOrThrow();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static <T extends DataSupport> AsyncExecutor<Boolean, SaveCallback> saveAllAsync(final Collection<T> collection) {
        return new AsyncExecutor<>(() -> {
            try {
                saveAll(collection);
                return true;
            } catch (RuntimeException e) {
                Log.e(TAG, "saveAll failed", e);
                return false;
            }
        }, (cb, r) -> cb.onFinish(r));
    }

    public static AsyncExecutor<Integer, UpdateOrDeleteCallback> updateAllAsync(final Class<?> modelClass,
            final ContentValues values, final String... conditions) {
        return new AsyncExecutor<>(() -> {
            SQLiteDatabase db = LitePal.getDatabase();
            return db.update(table(db, modelClass), values, clause(conditions), args(conditions));
        }, (cb, r) -> cb.onFinish(r));
    }

    // ---- helpers ----

    static int count(Class<?> modelClass, String where, String[] args) {
        SQLiteDatabase db = LitePal.getDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, table(db, modelClass), where, args);
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String order, String limit) {
        SQLiteDatabase db = LitePal.getDatabase();
        List<T> list = new ArrayList<>();
        List<Field> fields = fields(modelClass);
        try (Cursor c = db.query(table(db, modelClass), null, where, args, null, null, order, limit)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            int idIndex = c.getColumnIndexOrThrow("id");
            while (c.moveToNext()) {
                T model = constructor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !isId(f)) {
                        Object value = read(c, i, f.getType());
                        if (value != null || !f.getType().isPrimitive()) {
                            f.set(model, value);
                        }
                    }
                }
                assignId(model, c.getLong(idIndex));
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot read " + modelClass.getName(), e);
        }
        return list;
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** Table name of the model class; creates the table in this database on first use. */
    private static String table(SQLiteDatabase db, Class<?> modelClass) {
        String table = modelClass.getSimpleName().toLowerCase();
        synchronized (CREATED) {
            if (createdIn != db) {
                CREATED.clear();
                createdIn = db;
            }
            // Tables are made here lazily and never altered, unlike LitePal, which creates them
            // from the litepal.xml mapping list and upgrades the schema when that file's version
            // rises; a field added to a model after its table exists gets no column in it.
            if (CREATED.add(table)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                        .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field f : fields(modelClass)) {
                    if (!isId(f)) {
                        Class<?> t = f.getType();
                        String type = t == String.class ? "TEXT"
                                : (t == float.class || t == Float.class || t == double.class || t == Double.class) ? "REAL"
                                : "INTEGER";
                        sql.append(", \"").append(f.getName()).append("\" ").append(type);
                    }
                }
                db.execSQL(sql.append(')').toString());
            }
        }
        return table;
    }

    /** Stored fields of the class and its superclasses up to DataSupport (subclass field wins on a name clash). */
    private static List<Field> fields(Class<?> modelClass) {
        synchronized (FIELDS) {
            List<Field> fields = FIELDS.get(modelClass);
            if (fields == null) {
                fields = new ArrayList<>();
                Set<String> names = new HashSet<>();
                for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        int m = f.getModifiers();
                        if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                                && TYPES.contains(f.getType()) && names.add(f.getName().toLowerCase())) {
                            f.setAccessible(true);
                            fields.add(f);
                        }
                    }
                }
                FIELDS.put(modelClass, fields);
            }
            return fields;
        }
    }

    private static boolean isId(Field f) {
        return f.getName().equalsIgnoreCase("id");
    }

    private static ContentValues values(Object model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                if (isId(f)) {
                    continue;
                }
                Object v = f.get(model);
                if (skipDefaults && (v == null || (f.getType().isPrimitive() && isDefault(v)))) {
                    continue;
                }
                String k = f.getName();
                if (v == null) values.putNull(k);
                else if (v instanceof Integer) values.put(k, (Integer) v);
                else if (v instanceof Long) values.put(k, (Long) v);
                else if (v instanceof Short) values.put(k, (Short) v);
                else if (v instanceof Float) values.put(k, (Float) v);
                else if (v instanceof Double) values.put(k, (Double) v);
                else if (v instanceof Boolean) values.put(k, (Boolean) v ? 1 : 0);
                else values.put(k, (String) v);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static boolean isDefault(Object v) {
        return v instanceof Boolean ? !(Boolean) v : ((Number) v).doubleValue() == 0;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) return null;
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return c.getInt(i) != 0;
    }

    /** Puts the row id into the object's saved id and into its own id field if it has one. */
    private static void assignId(Object model, long id) {
        if (model instanceof DataSupport) {
            ((DataSupport) model).baseObjId = id;
        }
        try {
            for (Field f : fields(model.getClass())) {
                if (isId(f)) {
                    Class<?> t = f.getType();
                    if (t == long.class || t == Long.class) f.set(model, id);
                    else if (t == int.class || t == Integer.class) f.set(model, (int) id);
                    else if (t == String.class) f.set(model, String.valueOf(id));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
