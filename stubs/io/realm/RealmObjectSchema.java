package io.realm;

import java.util.Map;

/**
 * Stand-in for Realm (see RealmStore): the fields of one class of a file being migrated. A new
 * field starts null in every row, or 0/false when its Java type is primitive (and so required).
 */
public class RealmObjectSchema {
    private final RealmStore.RawClass rawClass;

    RealmObjectSchema(RealmStore.RawClass rawClass) {
        this.rawClass = rawClass;
    }

    public boolean hasField(String fieldName) {
        return rawClass.fields.containsKey(fieldName);
    }

    private void check(String fieldName) {
        if (!hasField(fieldName)) throw new IllegalStateException("Field does not exist: " + rawClass.name + "." + fieldName);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (hasField(fieldName)) throw new IllegalArgumentException("Field already exists: " + rawClass.name + "." + fieldName);
        rawClass.fields.put(fieldName, RealmStore.RawDb.typeOf(fieldType));
        if (fieldType.isPrimitive()) rawClass.required.add(fieldName);
        for (Map<String, Object> row : rawClass.rows) row.put(fieldName, defaultValue(rawClass, fieldName));
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        check(fieldName);
        rawClass.fields.remove(fieldName);
        rawClass.required.remove(fieldName);
        if (fieldName.equals(rawClass.primaryKey)) rawClass.primaryKey = null;
        for (Map<String, Object> row : rawClass.rows) row.remove(fieldName);
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        check(fieldName);
        // Realm throws IllegalStateException when the class already has a primary key; this stub
        // quietly moves the key to the new field.
        rawClass.primaryKey = fieldName;
        return this;
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        check(fieldName);
        rawClass.required.remove(fieldName);
        if (required) rawClass.required.add(fieldName);
        return this;
    }

    static Object defaultValue(RealmStore.RawClass rc, String fieldName) {
        if (!rc.required.contains(fieldName)) return null;
        switch (rc.fields.get(fieldName)) {
            case "bool": return false;
            case "int": return 0L;
            case "double": return 0.0;
            default: return null;
        }
    }
}
