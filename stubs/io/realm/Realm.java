package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Stand-in for Realm (see RealmStore): an open handle on the default database file.
 */
public class Realm implements Closeable {
    static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Databases live in the app's files directory. */
    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first");
        return new Realm(RealmStore.open(configuration));
    }

    /** Deletes the database file; the next open starts empty. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        RealmStore.forget(configuration.file);
        return !configuration.file.exists() || configuration.file.delete();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(store, () -> store.all(type));
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    public boolean isInTransaction() {
        return store.inTransaction();
    }

    /** Runs the work in a transaction; an exception cancels it and is thrown on. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    private void checkWrite() {
        if (!isInTransaction()) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
    }

    public <E extends RealmObject> E createObject(Class<E> type) {
        checkWrite();
        return store.create(type, null, false);
    }

    public <E extends RealmObject> E createObject(Class<E> type, Object primaryKeyValue) {
        checkWrite();
        return store.create(type, primaryKeyValue, true);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkWrite();
        return (E) store.store(object, false, new IdentityHashMap<>());
    }

    /** Stores the object graph, replacing stored objects of the same primary key. */
    public void insertOrUpdate(RealmObject object) {
        checkWrite();
        store.store(object, true, new IdentityHashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) insertOrUpdate(object);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        return (E) RealmStore.detach(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        IdentityHashMap<Object, RealmObject> done = new IdentityHashMap<>();
        for (E object : objects) copies.add((E) RealmStore.detach(object, done));
        return copies;
    }

    /** Writes the database as it is to another file, which can later be opened in its place. */
    public void writeCopyTo(File destination) {
        store.copyTo(destination);
    }

    /** The store stays open for the objects handed out; there is nothing to release. */
    @Override
    public void close() {
    }
}
