// Stand-in for Realm 1.x written for this project (an in-memory object store).
package io.realm;

import java.util.HashSet;
import java.util.Set;

/**
 * The field names of one class in a migration's schema.
 */
public class RealmObjectSchema {
    private final Set<String> fieldNames = new HashSet<>();

    RealmObjectSchema() {
    }

    public boolean hasField(String fieldName) {
        return fieldNames.contains(fieldName);
    }

    /**
     * The type and attributes are accepted for the caller's sake; only the name is kept.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (!fieldNames.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        return this;
    }
}
