/*
 * Stand-in for Realm (io.realm.Realm), which runs only on Android devices. It keeps every stored
 * object in memory, per class in insertion order, in one store shared by all Realm instances of the
 * process; queries hand back the stored objects themselves, so setters on them stay. Writes apply at
 * once: a transaction only brackets them and is never rolled back.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    /** Stored objects per class, in insertion order; guarded by itself. */
    static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm();
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** Drops every stored object. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (store) {
            store.clear();
        }
        return true;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Stores and returns a new empty object; a class with a primary key needs its value, so it is refused. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        if (primaryKey(clazz) != null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has a primary key; createObject needs its value");
        }
        E object = newInstance(clazz);
        synchronized (store) {
            rows(clazz).add(object);
        }
        return object;
    }

    /** Stores a copy of the object; an object already stored is left as it is. A taken primary key throws. */
    public void insert(RealmObject object) {
        synchronized (store) {
            if (isStored(object)) return;
            if (findByPrimaryKey(object) != null) {
                throw new IllegalArgumentException("Primary key value already exists: " + object.getClass().getSimpleName());
            }
            rows(object.getClass()).add(copy(object));
        }
    }

    /** Like insert, but the stored object with an equal primary key takes over the object's values. */
    public void insertOrUpdate(RealmObject object) {
        synchronized (store) {
            if (isStored(object)) return;
            RealmObject stored = findByPrimaryKey(object);
            if (stored != null) copyFields(object, stored);
            else rows(object.getClass()).add(copy(object));
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (store) {
            rows(clazz).clear();
        }
    }

    /** The stored list of a class; callers hold the store lock. */
    static List<RealmObject> rows(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    /** The value of the named field of a stored object, e.g. value(item, "phone"). */
    static Object value(Object row, String name) {
        for (Field field : fields(row.getClass())) {
            if (field.getName().equals(name)) {
                try {
                    return field.get(row);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + row.getClass().getSimpleName());
    }

    private static boolean isStored(RealmObject object) {
        for (RealmObject row : rows(object.getClass())) {
            if (row == object) return true;
        }
        return false;
    }

    private static RealmObject findByPrimaryKey(RealmObject object) {
        Field key = primaryKey(object.getClass());
        if (key == null) return null;
        Object id = value(object, key.getName());
        for (RealmObject row : rows(object.getClass())) {
            if (Objects.equals(value(row, key.getName()), id)) return row;
        }
        return null;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    /** The instance fields of a model class, up to RealmObject. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " needs a no-argument constructor", e);
        }
    }

    private static RealmObject copy(RealmObject object) {
        RealmObject copy = newInstance(object.getClass());
        copyFields(object, copy);
        return copy;
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
