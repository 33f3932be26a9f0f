package io.realm;

/**
 * Stand-in for Realm (see RealmStore): base of the stored classes. An object read from the
 * database is the stored one itself, so changing it in a transaction changes the database.
 */
public abstract class RealmObject {
    /** The store that holds this object; null for an unmanaged object. */
    transient RealmStore realmStore;

    public final boolean isValid() {
        return realmStore == null || realmStore.contains(this);
    }

    public final void deleteFromRealm() {
        if (realmStore == null) throw new IllegalStateException("Object is not managed by Realm");
        realmStore.delete(this);
    }

    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        if (realmStore == null) throw new IllegalStateException("Object is not managed by Realm");
        realmStore.addListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        if (realmStore != null) realmStore.removeListeners(this);
    }
}
