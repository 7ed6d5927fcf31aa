// Stand-in for Realm's OsObjectSchemaInfo (io.realm.internal): the persisted properties of one class, in column order.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

public class OsObjectSchemaInfo {
    private final String className;
    private final List<String> properties;

    private OsObjectSchemaInfo(String className, List<String> properties) {
        this.className = className;
        this.properties = properties;
    }

    public String getClassName() {
        return className;
    }

    /** The column index of a property, or -1. */
    public long getPropertyIndex(String name) {
        return properties.indexOf(name);
    }

    public long getMaxColumnIndex() {
        return properties.size() - 1;
    }

    public static final class Builder {
        private final String className;
        private final List<String> properties;

        public Builder(String className, int persistedPropertyCapacity, int computedPropertyCapacity) {
            this.className = className;
            this.properties = new ArrayList<>(persistedPropertyCapacity);
        }

        public Builder addPersistedProperty(String name, RealmFieldType type, boolean isPrimaryKey,
                                            boolean isIndexed, boolean isRequired) {
            // Only the name is kept; the type, primary-key, indexed and required flags are
            // dropped, where Realm's builder records them for the column.
            properties.add(name);
            return this;
        }

        public OsObjectSchemaInfo build() {
            return new OsObjectSchemaInfo(className, properties);
        }
    }
}
