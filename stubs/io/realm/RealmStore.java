package io.realm;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for Realm: realm-android-library runs only with Android-only native code and a Gradle
 * bytecode transformer, so the app's database is this small file-backed object store instead.
 *
 * One store per file holds the stored objects themselves, shared by every Realm instance of that
 * file; queries hand them out, so changes made in a transaction are the database's. Each commit
 * rewrites the whole file as JSON (schema version, and per class its fields and rows, links as row
 * numbers) and then tells the change listeners, on the main looper, whose watched data changed. A
 * file of an older schema version is read into plain rows, handed to the configured migration as a
 * DynamicRealm, and only then turned into objects. A file changed behind the store's back is read
 * again on the next open; one that cannot be read makes the open throw.
 */
final class RealmStore {
    private static final Map<File, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final File file;
    private volatile long fileStamp;
    /** Counts the changes, so live results know when to look again. */
    volatile long version;
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<>();
    private final List<Watch> watches = new ArrayList<>();
    private final RealmConfiguration config;

    private RealmStore(RealmConfiguration config) {
        this.config = config;
        this.file = config.file;
    }

    static synchronized RealmStore open(RealmConfiguration config) {
        RealmStore store = STORES.get(config.file);
        // Realm gives each thread its own instance and throws when a managed object is used on
        // another thread; this stub shares one store and the same objects across all threads.
        if (store == null || store.fileStamp != stamp(config.file)) {
            store = new RealmStore(config);
            store.load();
            STORES.put(config.file, store);
        }
        return store;
    }

    static synchronized void forget(File file) {
        STORES.remove(file);
    }

    private static long stamp(File file) {
        return file.exists() ? file.lastModified() * 31 + file.length() : 0;
    }

    // ---- files ----

    private void load() {
        objects.clear();
        if (!file.exists()) {
            write(file);
            return;
        }
        RawDb db;
        try {
            db = RawDb.parse(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Realm file cannot be read: " + file, e);
        }
        if (db.schemaVersion > config.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + config.schemaVersion + " is less than last set version " + db.schemaVersion);
        }
        // Realm also asks for a migration when the stored schema differs from the model at the
        // same version; this stub compares only the version numbers.
        boolean migrated = db.schemaVersion < config.schemaVersion;
        if (migrated) {
            // Realm throws RealmMigrationNeededException here; this stub throws a plain
            // IllegalStateException.
            if (config.migration == null) throw new IllegalStateException("Migration is required for " + file);
            config.migration.migrate(new DynamicRealm(db), db.schemaVersion, config.schemaVersion);
        }
        // Realm throws when the schema left by the migration does not match the model; this stub
        // maps whatever rows it has, leaving model fields missing from a row at their Java
        // defaults and dropping fields and classes it cannot match.
        materialize(db);
        if (migrated) write(file); else fileStamp = stamp(file);
        version++;
    }

    /** Turns rows into objects of the app's classes, links second. */
    private void materialize(RawDb db) {
        Map<String, List<RealmObject>> byName = new HashMap<>();
        Map<String, Class<?>> classes = new HashMap<>();
        String modelPackage = null;
        for (RawClass rc : db.classes.values()) {
            if (rc.javaClass != null) modelPackage = rc.javaClass.substring(0, rc.javaClass.lastIndexOf('.'));
        }
        for (RawClass rc : db.classes.values()) {
            Class<?> type = javaClass(rc.javaClass != null ? rc.javaClass : modelPackage + "." + rc.name);
            if (type == null) continue;
            classes.put(rc.name, type);
            List<RealmObject> list = new ArrayList<>();
            for (Map<String, Object> row : rc.rows) {
                RealmObject o = newInstance(type);
                for (Field f : persisted(type)) {
                    if (!isLink(f) && !isList(f) && row.containsKey(f.getName())) set(f, o, convert(row.get(f.getName()), f.getType()));
                }
                list.add(o);
            }
            byName.put(rc.name, list);
            objects.put(type, list);
        }
        for (RawClass rc : db.classes.values()) {
            Class<?> type = classes.get(rc.name);
            if (type == null) continue;
            for (int i = 0; i < rc.rows.size(); i++) {
                RealmObject o = byName.get(rc.name).get(i);
                for (Field f : persisted(type)) {
                    Object v = rc.rows.get(i).get(f.getName());
                    List<RealmObject> targets = byName.get(targetName(f));
                    if (isList(f)) {
                        RealmList<Object> links = new RealmList<>();
                        if (v != null && targets != null) for (Object index : (List<?>) v) links.add(targets.get(((Number) index).intValue()));
                        set(f, o, links);
                    } else if (isLink(f)) {
                        set(f, o, v == null || targets == null ? null : targets.get(((Number) v).intValue()));
                    }
                }
            }
        }
        for (List<RealmObject> list : objects.values()) for (RealmObject o : list) manage(o);
    }

    private static Class<?> javaClass(String name) {
        try {
            return Class.forName(name, false, RealmStore.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** A copy of the database as it stands between transactions. */
    void copyTo(File target) {
        writeLock.lock();
        try {
            write(target);
        } finally {
            writeLock.unlock();
        }
    }

    private synchronized void write(File target) {
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", config.schemaVersion);
        JsonArray classes = new JsonArray();
        Map<Object, Integer> index = new IdentityHashMap<>();
        for (List<RealmObject> list : objects.values()) for (int i = 0; i < list.size(); i++) index.put(list.get(i), i);
        for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
            Class<?> type = entry.getKey();
            JsonObject cls = new JsonObject();
            cls.addProperty("name", type.getSimpleName());
            cls.addProperty("javaClass", type.getName());
            JsonObject fields = new JsonObject();
            JsonArray required = new JsonArray();
            for (Field f : persisted(type)) {
                fields.addProperty(f.getName(), typeName(f));
                if (f.isAnnotationPresent(PrimaryKey.class)) cls.addProperty("primaryKey", f.getName());
                if (f.isAnnotationPresent(Required.class) || f.getType().isPrimitive()) required.add(f.getName());
            }
            cls.add("fields", fields);
            cls.add("required", required);
            JsonArray rows = new JsonArray();
            for (RealmObject o : entry.getValue()) {
                JsonObject row = new JsonObject();
                for (Field f : persisted(type)) {
                    Object v = get(f, o);
                    if (isList(f)) {
                        JsonArray links = new JsonArray();
                        if (v != null) for (Object e : (List<?>) v) links.add(index.get(e));
                        row.add(f.getName(), links);
                    } else if (isLink(f)) {
                        row.addProperty(f.getName(), v == null ? null : index.get(v));
                    } else {
                        row.add(f.getName(), RawDb.toJson(v));
                    }
                }
                rows.add(row);
            }
            cls.add("rows", rows);
            classes.add(cls);
        }
        root.add("classes", classes);
        // under the lock of open, so no other thread reads the file half written
        synchronized (RealmStore.class) {
            try {
                File parent = target.getAbsoluteFile().getParentFile();
                if (parent != null) parent.mkdirs();
                Files.writeString(target.toPath(), root.toString(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + target, e);
            }
            if (target.equals(file)) fileStamp = stamp(file);
        }
    }

    /**
     * An unmanaged object put into a stored object's list or link is stored as Realm does: copied
     * in, or over the stored object of the same primary key, and the link then points at that.
     */
    @SuppressWarnings("unchecked")
    private void adoptLinked() {
        // Realm copies an unmanaged object into the database as soon as it is put into a managed
        // list or link; this stub does so only here, at commit, so inside the transaction the list
        // still holds the unmanaged object.
        for (List<RealmObject> list : new ArrayList<>(objects.values())) {
            for (RealmObject o : new ArrayList<>(list)) {
                for (Field f : persisted(o.getClass())) {
                    Object v = get(f, o);
                    if (isList(f) && v != null) {
                        List<Object> links = (List<Object>) v;
                        for (int i = 0; i < links.size(); i++) {
                            RealmObject e = (RealmObject) links.get(i);
                            if (!contains(e)) links.set(i, store(e, true, new IdentityHashMap<>()));
                        }
                    } else if (isLink(f) && v != null && !contains((RealmObject) v)) {
                        set(f, o, store((RealmObject) v, true, new IdentityHashMap<>()));
                    }
                }
            }
        }
    }

    // ---- transactions ----

    void begin() {
        writeLock.lock();
    }

    boolean inTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void commit() {
        if (!inTransaction()) throw new IllegalStateException("Not in a transaction");
        try {
            adoptLinked();
            write(file);
            version++;
            notifyWatches();
        } finally {
            writeLock.unlock();
        }
    }

    /** Drops what the transaction changed by reading the file back. */
    void cancel() {
        if (!inTransaction()) throw new IllegalStateException("Not in a transaction");
        try {
            synchronized (this) {
                // Realm keeps objects read before the transaction valid after a cancel; this
                // reload replaces every stored object with a new instance, so objects handed out
                // earlier report isValid false and are no longer updated.
                load();
            }
        } finally {
            writeLock.unlock();
        }
    }

    // ---- objects ----

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> type) {
        return new ArrayList<>((List<E>) objects.getOrDefault(type, List.of()));
    }

    synchronized boolean contains(RealmObject o) {
        for (RealmObject stored : objects.getOrDefault(o.getClass(), List.of())) if (stored == o) return true;
        return false;
    }

    synchronized void add(RealmObject o) {
        // Realm's results seen inside a write transaction take in new and deleted objects at once;
        // this stub bumps version only at commit or reload, so results read earlier in the
        // transaction keep their old rows until then.
        objects.computeIfAbsent(o.getClass(), k -> new ArrayList<>()).add(o);
        manage(o);
    }

    /** As in Realm, a stored object's lists are never null and its back-links are live. */
    private void manage(RealmObject o) {
        o.realmStore = this;
        for (Field f : fields(o.getClass())) {
            if (isList(f) && !f.isAnnotationPresent(LinkingObjects.class) && get(f, o) == null) set(f, o, new RealmList<>());
            LinkingObjects link = f.getAnnotation(LinkingObjects.class);
            if (link == null) continue;
            Class<?> source = elementType(f);
            set(f, o, new RealmResults<>(this, () -> {
                List<Object> found = new ArrayList<>();
                for (Object candidate : all(source)) {
                    Object v = get(field(source, link.value()), candidate);
                    if (v == o || (v instanceof Collection && ((Collection<?>) v).stream().anyMatch(e -> e == o))) found.add(candidate);
                }
                return found;
            }));
        }
    }

    /** Removes the object and every link to it. */
    synchronized void delete(RealmObject o) {
        // Realm allows deleting only inside a write transaction; this stub does not check for one,
        // so a delete outside a transaction changes the objects but is not written to the file
        // until the next commit.
        List<RealmObject> list = objects.get(o.getClass());
        if (list != null) list.removeIf(stored -> stored == o);
        for (List<RealmObject> others : objects.values()) {
            for (RealmObject other : others) {
                for (Field f : persisted(other.getClass())) {
                    Object v = get(f, other);
                    if (isList(f) && v != null) ((List<?>) v).removeIf(e -> e == o);
                    else if (isLink(f) && v == o) set(f, other, null);
                }
            }
        }
    }

    <E extends RealmObject> E create(Class<E> type, Object primaryKey, boolean hasKey) {
        E o = type.cast(newInstance(type));
        // Realm refuses createObject without a key for a class that has a primary key, and throws
        // RealmPrimaryKeyConstraintException for a key already in use; this stub skips the first
        // check and throws IllegalArgumentException for the second.
        if (hasKey) {
            Field key = primaryKey(type);
            if (key == null) throw new IllegalArgumentException(type.getSimpleName() + " has no primary key");
            if (find(type, primaryKey) != null) throw new IllegalArgumentException("Primary key value already exists: " + primaryKey);
            set(key, o, convert(primaryKey, key.getType()));
        }
        add(o);
        return o;
    }

    synchronized RealmObject find(Class<?> type, Object primaryKey) {
        Field key = primaryKey(type);
        if (key == null) return null;
        for (RealmObject o : objects.getOrDefault(type, List.of())) {
            Object v = get(key, o);
            if (v instanceof Number && primaryKey instanceof Number ? ((Number) v).longValue() == ((Number) primaryKey).longValue() : Objects.equals(v, primaryKey)) return o;
        }
        return null;
    }

    /** Stores a copy of an unmanaged object graph; with update, rows of the same primary key are overwritten. */
    RealmObject store(RealmObject src, boolean update, Map<Object, RealmObject> done) {
        if (src.realmStore == this && contains(src)) return src;
        if (done.containsKey(src)) return done.get(src);
        Class<?> type = src.getClass();
        Field key = primaryKey(type);
        RealmObject target = key == null ? null : find(type, get(key, src));
        // Realm's copyToRealm throws RealmPrimaryKeyConstraintException here; this stub throws
        // IllegalArgumentException.
        if (target != null && !update) throw new IllegalArgumentException("Primary key value already exists: " + get(key, src));
        boolean added = target == null;
        if (added) target = newInstance(type);
        done.put(src, target);
        for (Field f : persisted(type)) {
            Object v = get(f, src);
            if (isList(f)) {
                RealmList<Object> copy = new RealmList<>();
                if (v != null) for (Object e : (List<?>) v) copy.add(store((RealmObject) e, update, done));
                set(f, target, copy);
            } else if (isLink(f)) {
                set(f, target, v == null ? null : store((RealmObject) v, update, done));
            } else {
                set(f, target, v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
        }
        if (added) add(target);
        return target;
    }

    /** A detached deep copy; back-links stay null. */
    static RealmObject detach(RealmObject src, Map<Object, RealmObject> done) {
        // Realm's copyFromRealm throws IllegalArgumentException for an object that is not managed
        // and valid; this stub copies any object, including unmanaged or deleted ones.
        if (done.containsKey(src)) return done.get(src);
        RealmObject copy = newInstance(src.getClass());
        done.put(src, copy);
        for (Field f : fields(src.getClass())) {
            Object v = get(f, src);
            if (f.isAnnotationPresent(LinkingObjects.class)) {
                set(f, copy, null);
            } else if (isList(f)) {
                RealmList<Object> list = v == null ? null : new RealmList<>();
                if (v != null) for (Object e : (List<?>) v) list.add(detach((RealmObject) e, done));
                set(f, copy, list);
            } else if (isLink(f)) {
                set(f, copy, v == null ? null : detach((RealmObject) v, done));
            } else {
                set(f, copy, v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
        }
        return copy;
    }

    // ---- change listeners ----

    private static final class Watch {
        final Object target;
        final RealmChangeListener<Object> listener;
        String snapshot;

        Watch(Object target, RealmChangeListener<Object> listener, String snapshot) {
            this.target = target;
            this.listener = listener;
            this.snapshot = snapshot;
        }
    }

    @SuppressWarnings("unchecked")
    void addListener(Object target, RealmChangeListener<?> listener) {
        synchronized (watches) {
            watches.add(new Watch(target, (RealmChangeListener<Object>) listener, snapshot(target)));
        }
    }

    void removeListeners(Object target) {
        synchronized (watches) {
            watches.removeIf(w -> w.target == target);
        }
    }

    private void notifyWatches() {
        // Realm delivers a change to the looper of the thread that added the listener, and refuses
        // to add one on a thread without a looper; this stub posts every change to the main
        // looper.
        Handler main = new Handler(Looper.getMainLooper());
        synchronized (watches) {
            for (Watch w : watches) {
                String now = snapshot(w.target);
                if (!now.equals(w.snapshot)) {
                    w.snapshot = now;
                    main.post(() -> w.listener.onChange(w.target));
                }
            }
        }
    }

    private String snapshot(Object target) {
        StringBuilder out = new StringBuilder();
        if (target instanceof RealmObject) {
            RealmObject o = (RealmObject) target;
            if (!contains(o)) return "deleted";
            for (Field f : persisted(o.getClass())) {
                Object v = get(f, o);
                if (isList(f) && v != null) for (Object e : (List<?>) v) out.append(System.identityHashCode(e)).append(',');
                else out.append(isLink(f) ? System.identityHashCode(v) : v instanceof Date ? ((Date) v).getTime() : v);
                out.append(';');
            }
        } else {
            for (Object o : (List<?>) target) out.append(snapshot(o)).append('|');
        }
        return out.toString();
    }

    // ---- reflection ----

    static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> found = new ArrayList<>();
            for (Class<?> c = t; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    found.add(f);
                }
            }
            return found;
        });
    }

    static List<Field> persisted(Class<?> type) {
        List<Field> found = new ArrayList<>();
        for (Field f : fields(type)) if (!f.isAnnotationPresent(LinkingObjects.class)) found.add(f);
        return found;
    }

    static Field field(Class<?> type, String name) {
        for (Field f : fields(type)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
    }

    static Field primaryKey(Class<?> type) {
        for (Field f : fields(type)) if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        return null;
    }

    static boolean isList(Field f) {
        return List.class.isAssignableFrom(f.getType());
    }

    static boolean isLink(Field f) {
        return RealmObject.class.isAssignableFrom(f.getType());
    }

    static Class<?> elementType(Field f) {
        return (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
    }

    private static String targetName(Field f) {
        return isList(f) ? elementType(f).getSimpleName() : isLink(f) ? f.getType().getSimpleName() : null;
    }

    private static String typeName(Field f) {
        if (isList(f)) return "list:" + elementType(f).getSimpleName();
        if (isLink(f)) return "link:" + f.getType().getSimpleName();
        return RawDb.typeOf(f.getType());
    }

    static RealmObject newInstance(Class<?> type) {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return (RealmObject) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stored number or date as the field's Java type. */
    static Object convert(Object v, Class<?> type) {
        if (!(v instanceof Number)) return v;
        Number n = (Number) v;
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == Date.class) return new Date(n.longValue());
        return v;
    }

    /** A field's value, for objects of the app's classes and dynamic ones alike. */
    static Object value(Object o, String name) {
        if (o instanceof DynamicRealmObject) return ((DynamicRealmObject) o).get(name);
        return get(field(o.getClass(), name), o);
    }

    /** The values at the end of a dotted path; lists along the way are flattened. */
    static List<Object> values(Object o, String path) {
        List<Object> current = new ArrayList<>();
        current.add(o);
        for (String part : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object c : current) {
                if (c == null) continue;
                Object v = value(c, part);
                if (v instanceof Collection) next.addAll((Collection<?>) v);
                else next.add(v);
            }
            current = next;
        }
        return current;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable) a).compareTo(b);
    }

    // ---- plain rows, as in the file and for migrations ----

    static final class RawClass {
        final String name;
        String javaClass;
        String primaryKey;
        final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        final List<String> required = new ArrayList<>();
        final List<Map<String, Object>> rows = new ArrayList<>();

        RawClass(String name) {
            this.name = name;
        }
    }

    static final class RawDb {
        long schemaVersion;
        final LinkedHashMap<String, RawClass> classes = new LinkedHashMap<>();

        static RawDb parse(String text) {
            JsonObject root = JsonParser.parseString(text).getAsJsonObject();
            RawDb db = new RawDb();
            db.schemaVersion = root.get("schemaVersion").getAsLong();
            for (JsonElement c : root.getAsJsonArray("classes")) {
                JsonObject cls = c.getAsJsonObject();
                RawClass rc = new RawClass(cls.get("name").getAsString());
                rc.javaClass = cls.has("javaClass") ? cls.get("javaClass").getAsString() : null;
                rc.primaryKey = cls.has("primaryKey") ? cls.get("primaryKey").getAsString() : null;
                for (Map.Entry<String, JsonElement> f : cls.getAsJsonObject("fields").entrySet()) rc.fields.put(f.getKey(), f.getValue().getAsString());
                if (cls.has("required")) for (JsonElement r : cls.getAsJsonArray("required")) rc.required.add(r.getAsString());
                for (JsonElement r : cls.getAsJsonArray("rows")) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (Map.Entry<String, String> f : rc.fields.entrySet()) row.put(f.getKey(), fromJson(r.getAsJsonObject().get(f.getKey()), f.getValue()));
                    rc.rows.add(row);
                }
                db.classes.put(rc.name, rc);
            }
            return db;
        }

        static Object fromJson(JsonElement v, String type) {
            if (v == null || v.isJsonNull()) return null;
            if (type.startsWith("list:")) {
                List<Integer> links = new ArrayList<>();
                for (JsonElement e : v.getAsJsonArray()) links.add(e.getAsInt());
                return links;
            }
            switch (type) {
                case "string": return v.getAsString();
                case "bool": return v.getAsBoolean();
                case "double": return v.getAsDouble();
                case "date": return new Date(v.getAsLong());
                default: return v.getAsLong();
            }
        }

        static JsonElement toJson(Object v) {
            if (v == null) return com.google.gson.JsonNull.INSTANCE;
            if (v instanceof Date) return new com.google.gson.JsonPrimitive(((Date) v).getTime());
            if (v instanceof Boolean) return new com.google.gson.JsonPrimitive((Boolean) v);
            if (v instanceof Number) return new com.google.gson.JsonPrimitive((Number) v);
            return new com.google.gson.JsonPrimitive(v.toString());
        }

        static String typeOf(Class<?> type) {
            if (type == String.class) return "string";
            if (type == boolean.class || type == Boolean.class) return "bool";
            if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "double";
            if (type == Date.class) return "date";
            if (type.isPrimitive() || Number.class.isAssignableFrom(type)) return "int";
            // Realm also stores byte arrays and other types; here any field type outside this list
            // makes writing the file throw, and float fields are kept as double.
            throw new IllegalArgumentException("Unsupported field type " + type.getName());
        }
    }
}
