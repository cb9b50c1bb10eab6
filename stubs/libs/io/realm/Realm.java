// Stand-in for Realm 1.x written for this project (an in-memory object store).
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One process-wide in-memory store, Map of model class to its stored instances, shared by every
 * Realm. Each thread gets one Realm instance. Write transactions are exclusive across threads;
 * cancelling one, or an exception in executeTransaction, restores the stored objects and their
 * field values. After a commit that changed data, change listeners are called: on the committing
 * thread when it is the thread (Looper) that registered them, otherwise posted to that Looper.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Stored objects by model class; also the monitor for all store access. */
    private static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();
    private static final Set<Object> WATCHED = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final ThreadLocal<Realm> INSTANCES = new ThreadLocal<>();
    private static volatile long version;
    private static RealmConfiguration defaultConfiguration;

    /** State at beginTransaction, kept until commit or cancel; guarded by WRITE_LOCK. */
    private static Map<Class<?>, List<RealmObject>> savedTables;
    private static Map<RealmObject, Object[]> savedValues;

    private int references;

    private Realm() {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        // Only the configuration's files directory is used here; its schema version and migration
        // are ignored. Switching to a different directory empties the single in-memory store,
        // whereas Realm keeps each configuration's data in its own file on disk and keeps it
        // between runs.
        if (defaultConfiguration != null && !configuration.directory.equals(defaultConfiguration.directory)) {
            synchronized (TABLES) {
                TABLES.clear();
            }
        }
        defaultConfiguration = configuration;
    }

    /**
     * Returns this thread's instance; every call should be paired with close().
     */
    public static Realm getDefaultInstance() {
        // The default configuration is never read, so this works even before
        // setDefaultConfiguration is called; Realm throws in that case.
        Realm realm = INSTANCES.get();
        if (realm == null) {
            realm = new Realm();
            INSTANCES.set(realm);
        }
        realm.references++;
        return realm;
    }

    /**
     * When the last reference on this thread is closed, an open transaction is cancelled.
     */
    @Override
    public void close() {
        if (references > 0 && --references == 0 && inTransaction()) {
            cancelTransaction();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, null);
    }

    public boolean isInTransaction() {
        return inTransaction();
    }

    public void beginTransaction() {
        if (inTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        // As in Realm, holding the lock makes a writer on another thread wait. Unlike Realm,
        // readers get no snapshot: all threads share the same stored instances, so other threads
        // see uncommitted field writes at once.
        WRITE_LOCK.lock();
        synchronized (TABLES) {
            savedTables = copyTables();
            savedValues = new IdentityHashMap<>();
            for (List<RealmObject> table : TABLES.values()) {
                for (RealmObject object : table) {
                    savedValues.put(object, values(object));
                }
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        Set<RealmObject> changed = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
        boolean tablesChanged;
        synchronized (TABLES) {
            tablesChanged = !copyTables().equals(savedTables);
            for (Map.Entry<RealmObject, Object[]> entry : savedValues.entrySet()) {
                RealmObject object = entry.getKey();
                if (object.removed || !Arrays.equals(entry.getValue(), values(object))) {
                    changed.add(object);
                }
            }
            endTransaction();
        }
        if (tablesChanged || !changed.isEmpty()) {
            notifyListeners(changed);
        }
    }

    /**
     * Restores the stored objects and their field values as they were at beginTransaction.
     */
    public void cancelTransaction() {
        checkInTransaction();
        synchronized (TABLES) {
            for (List<RealmObject> table : TABLES.values()) {
                for (RealmObject object : table) {
                    setManaged(object, false);
                }
            }
            TABLES.clear();
            TABLES.putAll(savedTables);
            for (Map.Entry<RealmObject, Object[]> entry : savedValues.entrySet()) {
                RealmObject object = entry.getKey();
                Object[] values = entry.getValue();
                int i = 0;
                for (Field field : fields(object.getClass()).values()) {
                    Object value = values[i++];
                    if (value instanceof ListCopy) {
                        value = ((ListCopy) value).restore();
                    }
                    set(field, object, value);
                }
                setManaged(object, true);
            }
            endTransaction();
        }
    }

    /**
     * Runs the transaction and commits it; if it throws, the transaction is cancelled and the
     * exception passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (inTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Stores a new instance made with the no-argument constructor.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object = newInstance(clazz);
        store(object);
        return object;
    }

    /**
     * Stores a new instance whose primary key is set to primaryKeyValue, which must be unused.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field key = primaryKey(clazz);
        if (findByKey(clazz, key, primaryKeyValue) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        E object = newInstance(clazz);
        set(key, object, primaryKeyValue);
        store(object);
        return object;
    }

    /**
     * Stores the given instance itself (no copy) and returns it.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        // Realm stores a copy and returns it, leaving the argument unmanaged. Here the argument
        // itself becomes the stored object, so later plain field writes to it change stored data
        // directly, even outside a transaction, where Realm would throw.
        checkInTransaction();
        store(object);
        return object;
    }

    /**
     * Copies the fields of object onto the stored object with the same primary key and returns
     * that one; without such an object, stores the given instance.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) object.getClass();
        E existing = findByKey(clazz, primaryKey(clazz), get(object, primaryKey(clazz).getName()));
        // Realm returns a managed copy in both branches. Here it is either the argument itself or
        // the existing stored instance.
        if (existing == null) {
            store(object);
            return object;
        }
        // Fields are assigned by reference, so after an update the stored object shares the
        // argument's RealmList instances rather than getting copies of them.
        for (Field field : fields(clazz).values()) {
            set(field, existing, get(object, field.getName()));
        }
        return existing;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /**
     * Deletes every stored object of the class.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        synchronized (TABLES) {
            List<RealmObject> table = TABLES.remove(clazz);
            if (table != null) {
                for (RealmObject object : table) {
                    setManaged(object, false);
                }
            }
            version++;
        }
    }

    //region Package helpers

    static long version() {
        return version;
    }

    static boolean inTransaction() {
        return WRITE_LOCK.isHeldByCurrentThread();
    }

    static void checkInTransaction() {
        if (!inTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * A copy of the stored objects of the class.
     */
    @SuppressWarnings("unchecked")
    static <E> List<E> table(Class<E> clazz) {
        synchronized (TABLES) {
            List<RealmObject> table = TABLES.get(clazz);
            return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
        }
    }

    static void remove(RealmObject object) {
        checkInTransaction();
        synchronized (TABLES) {
            List<RealmObject> table = TABLES.get(object.getClass());
            if (!object.managed || table == null) {
                throw new IllegalStateException("Object is not stored in Realm or was already deleted");
            }
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
            setManaged(object, false);
            version++;
        }
    }

    /**
     * The value of a declared field of the object's model class.
     */
    static Object get(Object object, String fieldName) {
        Field field = fields(object.getClass()).get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + object.getClass().getSimpleName());
        }
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The values reached by a dotted field path; list fields on the way contribute each element.
     */
    static List<Object> path(Object object, String path) {
        List<Object> current = Collections.singletonList(object);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (item != null) {
                    Object value = get(item, name);
                    if (value instanceof List) {
                        next.addAll((List<?>) value);
                    } else {
                        next.add(value);
                    }
                }
            }
            current = next;
        }
        return current;
    }

    /**
     * Orders field values: null first, numbers by value whatever their boxed type, otherwise by
     * their natural order.
     */
    @SuppressWarnings("unchecked")
    static int compare(Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : (left == null ? -1 : 1);
        }
        if (left instanceof Number && right instanceof Number) {
            if (isIntegral(left) && isIntegral(right)) {
                long a = ((Number) left).longValue();
                long b = ((Number) right).longValue();
                return a < b ? -1 : (a == b ? 0 : 1);
            }
            return Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue());
        }
        if (left instanceof Comparable && left.getClass() == right.getClass()) {
            return ((Comparable<Object>) left).compareTo(right);
        }
        throw new IllegalArgumentException("Cannot compare a " + left.getClass().getSimpleName()
                + " field with a " + right.getClass().getSimpleName() + " value");
    }

    //endregion

    //region Store internals

    private static boolean isIntegral(Object number) {
        return number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte;
    }

    private static Map<String, Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            Map<String, Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new LinkedHashMap<>();
                for (Field field : clazz.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.put(field.getName(), field);
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getSimpleName(), e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    private static <E> E findByKey(Class<E> clazz, Field key, Object value) {
        for (E object : table(clazz)) {
            if (compare(get(object, key.getName()), value) == 0) {
                return object;
            }
        }
        return null;
    }

    /**
     * Adds the object to its class's table, giving null list fields an empty RealmList.
     */
    private static void store(RealmObject object) {
        synchronized (TABLES) {
            if (object.managed) {
                return;
            }
            for (Field field : fields(object.getClass()).values()) {
                if (field.getType() == RealmList.class && get(object, field.getName()) == null) {
                    set(field, object, new RealmList<>());
                }
            }
            List<RealmObject> table = TABLES.get(object.getClass());
            if (table == null) {
                table = new ArrayList<>();
                TABLES.put(object.getClass(), table);
            }
            table.add(object);
            setManaged(object, true);
            version++;
        }
    }

    private static void setManaged(RealmObject object, boolean managed) {
        object.managed = managed;
        object.removed = !managed;
    }

    private static Map<Class<?>, List<RealmObject>> copyTables() {
        Map<Class<?>, List<RealmObject>> copy = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : TABLES.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    /**
     * The object's field values; list fields are captured as the list and a copy of its elements.
     */
    private static Object[] values(RealmObject object) {
        Map<String, Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        int i = 0;
        for (Field field : fields.values()) {
            Object value = get(object, field.getName());
            values[i++] = value instanceof List ? new ListCopy((List<?>) value) : value;
        }
        return values;
    }

    private static void endTransaction() {
        savedTables = null;
        savedValues = null;
        version++;
        WRITE_LOCK.unlock();
    }

    private static void notifyListeners(Set<RealmObject> changed) {
        List<Object> targets;
        synchronized (WATCHED) {
            targets = new ArrayList<>(WATCHED);
        }
        for (Object target : targets) {
            if (target instanceof RealmResults) {
                ((RealmResults<?>) target).notifyListeners();
            } else if (changed.contains(target)) {
                ((RealmObject) target).notifyListeners();
            }
        }
    }

    /**
     * A list field's identity and elements at one moment.
     */
    private static final class ListCopy {
        private final List<Object> list;
        private final List<Object> elements;

        @SuppressWarnings("unchecked")
        ListCopy(List<?> list) {
            this.list = (List<Object>) list;
            this.elements = new ArrayList<Object>(list);
        }

        List<Object> restore() {
            list.clear();
            list.addAll(elements);
            return list;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ListCopy && ((ListCopy) other).list == list && ((ListCopy) other).elements.equals(elements);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(list);
        }
    }

    /**
     * The change listeners of one results object or model object, each with the Looper of the
     * thread that registered it.
     */
    static final class Listeners<T> {
        private final Object owner;
        private final Map<RealmChangeListener<T>, Looper> loopers = new LinkedHashMap<>();

        Listeners(Object owner) {
            this.owner = owner;
        }

        synchronized void add(RealmChangeListener<T> listener) {
            if (listener == null) {
                throw new IllegalArgumentException("Listener should not be null");
            }
            // A thread without a Looper gets null here and the listener is still accepted, whereas
            // Realm refuses listeners registered on a non-Looper thread.
            loopers.put(listener, Looper.myLooper());
            synchronized (WATCHED) {
                WATCHED.add(owner);
            }
        }

        synchronized void remove(RealmChangeListener<T> listener) {
            loopers.remove(listener);
            if (loopers.isEmpty()) {
                synchronized (WATCHED) {
                    WATCHED.remove(owner);
                }
            }
        }

        synchronized void clear() {
            loopers.clear();
            synchronized (WATCHED) {
                WATCHED.remove(owner);
            }
        }

        private synchronized boolean contains(RealmChangeListener<T> listener) {
            return loopers.containsKey(listener);
        }

        void deliver(final T target) {
            Map<RealmChangeListener<T>, Looper> registered;
            synchronized (this) {
                registered = new LinkedHashMap<>(loopers);
            }
            for (Map.Entry<RealmChangeListener<T>, Looper> entry : registered.entrySet()) {
                final RealmChangeListener<T> listener = entry.getKey();
                Looper looper = entry.getValue();
                // A listener recorded with a null Looper runs right here, on whichever thread
                // committed, which may not be the thread that registered it.
                if (looper == null || looper == Looper.myLooper()) {
                    if (contains(listener)) {
                        listener.onChange(target);
                    }
                } else {
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (contains(listener)) {
                                listener.onChange(target);
                            }
                        }
                    });
                }
            }
        }
    }

    //endregion
}
