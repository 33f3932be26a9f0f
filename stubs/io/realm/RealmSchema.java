package io.realm;

/**
 * Stand-in for Realm (see RealmStore): the classes of a file being migrated.
 */
public class RealmSchema {
    private final RealmStore.RawDb db;

    RealmSchema(RealmStore.RawDb db) {
        this.db = db;
    }

    /** The class, or null when the file has none of that name. */
    public RealmObjectSchema get(String className) {
        RealmStore.RawClass rc = db.classes.get(className);
        return rc == null ? null : new RealmObjectSchema(rc);
    }

    public boolean contains(String className) {
        return db.classes.containsKey(className);
    }

    public RealmObjectSchema create(String className) {
        if (contains(className)) throw new IllegalArgumentException("Class already exists: " + className);
        RealmStore.RawClass rc = new RealmStore.RawClass(className);
        db.classes.put(className, rc);
        return new RealmObjectSchema(rc);
    }

    public void remove(String className) {
        if (db.classes.remove(className) == null) throw new IllegalArgumentException("Class does not exist: " + className);
    }
}
