package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm (see RealmStore): the plain rows of a file being migrated.
 */
public class DynamicRealm {
    final RealmStore.RawDb db;

    DynamicRealm(RealmStore.RawDb db) {
        this.db = db;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(db);
    }

    private RealmStore.RawClass rawClass(String className) {
        RealmStore.RawClass rc = db.classes.get(className);
        if (rc == null) throw new IllegalArgumentException("Class does not exist: " + className);
        return rc;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        RealmStore.RawClass rc = rawClass(className);
        return new RealmQuery<>(null, () -> {
            List<DynamicRealmObject> rows = new ArrayList<>();
            for (Map<String, Object> row : rc.rows) rows.add(new DynamicRealmObject(rc, row));
            return rows;
        });
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        RealmStore.RawClass rc = rawClass(className);
        if (rc.primaryKey == null) throw new IllegalArgumentException(className + " has no primary key");
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, String> f : rc.fields.entrySet()) row.put(f.getKey(), RealmObjectSchema.defaultValue(rc, f.getKey()));
        // Realm rejects a primary key value already used in the class; this stub adds the row
        // without looking, so two rows can share one key.
        row.put(rc.primaryKey, primaryKeyValue instanceof Number ? (Object) ((Number) primaryKeyValue).longValue() : primaryKeyValue);
        rc.rows.add(row);
        return new DynamicRealmObject(rc, row);
    }
}
