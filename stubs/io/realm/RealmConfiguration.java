package io.realm;

import java.io.File;

/** Stand-in for Realm (see RealmStore): which file, at which schema version, migrated how. */
public class RealmConfiguration {
    final File file;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        file = new File(Realm.filesDir, builder.name);
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            if (Realm.filesDir == null) throw new IllegalStateException("Call Realm.init(Context) first");
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /** Writes from the main thread are allowed anyway here. */
        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        /** The file is rewritten whole at every commit, so there is nothing to compact. */
        public Builder compactOnLaunch() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
