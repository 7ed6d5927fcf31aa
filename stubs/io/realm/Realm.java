// Stand-in for Realm (io.realm.Realm): an in-memory store of entities keyed by their @PrimaryKey field, one instance per thread over one shared store.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm extends BaseRealm {
    /**
     * This is a fixed relative name, where Realm's getPath gives the absolute path of the database
     * file.
     */
    private static final String PATH = "default.realm";
    private static final ThreadLocal<Realm> INSTANCES = ThreadLocal.withInitial(Realm::new);
    /** Stored objects per class, by primary key, in insertion order. */
    private static final Map<Class<?>, LinkedHashMap<Object, Object>> STORE = new HashMap<>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<>();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();

    /**
     * Objects live only in static maps for as long as the process runs, and nothing is written to
     * a file as Realm does.
     */
    public static Realm getDefaultInstance() {
        return INSTANCES.get();
    }

    @Override
    public String getPath() {
        return PATH;
    }

    public void beginTransaction() {
        WRITE_LOCK.lock();
    }

    public void commitTransaction() {
        WRITE_LOCK.unlock();
    }

    /** Stores the object, replacing the stored one with the same primary key. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        // No open transaction is needed here, where Realm throws IllegalStateException outside a
        // write transaction. The caller's own object is stored and returned, not a managed copy.
        synchronized (STORE) {
            table(object.getClass()).put(primaryKeyValue(object), object);
        }
        return object;
    }

    /** Stores the object; its primary key must not be stored yet. */
    public <E extends RealmModel> E copyToRealm(E object, ImportFlag... flags) {
        // As in copyToRealmOrUpdate, no transaction is checked and the argument is stored as it
        // is.
        synchronized (STORE) {
            Object key = primaryKeyValue(object);
            if (table(object.getClass()).containsKey(key)) {
                throw new RealmException("Primary key value already exists: " + key);
            }
            table(object.getClass()).put(key, object);
        }
        return object;
    }

    /** Creates and stores a new object of the class with this primary key. */
    public <E extends RealmModel> E createObjectInternal(Class<E> clazz, Object primaryKeyValue,
                                                         boolean acceptDefaultValue, List<String> excludeFields) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            primaryKey(clazz).set(object, primaryKeyValue);
            return copyToRealm(object);
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Cannot create " + clazz.getName(), e);
        }
    }

    /** Removes every stored object of this class. */
    public void delete(Class<? extends RealmModel> clazz) {
        // Realm also requires a write transaction for this; the stub does not check for one.
        synchronized (STORE) {
            table(clazz).clear();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** The row table of a class, for generated proxies. */
    public Table getTable(Class<? extends RealmModel> clazz) {
        synchronized (TABLES) {
            Table table = TABLES.get(clazz);
            if (table == null) {
                table = new Table("class_" + clazz.getSimpleName());
                TABLES.put(clazz, table);
            }
            return table;
        }
    }

    List<Object> all(Class<?> clazz) {
        synchronized (STORE) {
            return new ArrayList<>(table(clazz).values());
        }
    }

    private static LinkedHashMap<Object, Object> table(Class<?> clazz) {
        LinkedHashMap<Object, Object> table = STORE.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            STORE.put(clazz, table);
        }
        return table;
    }

    private static Object primaryKeyValue(Object object) {
        try {
            return primaryKey(object.getClass()).get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read the primary key of " + object.getClass(), e);
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' not found in " + clazz.getName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field");
    }
}
