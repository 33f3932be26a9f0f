package io.realm;

/** Stand-in for Realm (see RealmStore): sort order of queries and results. */
public enum Sort {
    ASCENDING,
    DESCENDING
}
