package io.realm;

/** Stand-in for Realm (see RealmStore): moves a file of an older schema version to the configured one. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
