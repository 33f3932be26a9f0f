package io.realm;

import java.util.Date;
import java.util.Map;

/**
 * Stand-in for Realm (see RealmStore): one plain row of a file being migrated.
 */
public class DynamicRealmObject extends RealmObject {
    private final RealmStore.RawClass rawClass;
    private final Map<String, Object> row;

    DynamicRealmObject(RealmStore.RawClass rawClass, Map<String, Object> row) {
        this.rawClass = rawClass;
        this.row = row;
    }

    private String checked(String fieldName) {
        if (!rawClass.fields.containsKey(fieldName)) throw new IllegalArgumentException("Field does not exist: " + rawClass.name + "." + fieldName);
        return fieldName;
    }

    public Object get(String fieldName) {
        return row.get(checked(fieldName));
    }

    public boolean isNull(String fieldName) {
        return get(fieldName) == null;
    }

    public String getString(String fieldName) {
        return (String) get(fieldName);
    }

    public int getInt(String fieldName) {
        return ((Number) get(fieldName)).intValue();
    }

    public boolean getBoolean(String fieldName) {
        return (Boolean) get(fieldName);
    }

    public Date getDate(String fieldName) {
        return (Date) get(fieldName);
    }

    /**
     * Realm rejects a value of the wrong type, or null for a required field; this stub stores any
     * value, only turning whole numbers into long.
     */
    public void set(String fieldName, Object value) {
        row.put(checked(fieldName), value instanceof Number && !(value instanceof Double || value instanceof Float) ? (Object) ((Number) value).longValue() : value);
    }

    public void setString(String fieldName, String value) {
        set(fieldName, value);
    }

    public void setInt(String fieldName, int value) {
        set(fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        set(fieldName, value);
    }

    public void setDate(String fieldName, Date value) {
        set(fieldName, value);
    }
}
