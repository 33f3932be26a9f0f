package io.realm;

/** Stand-in for Realm (see RealmStore): told on the main looper after a commit changed what it watches. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
