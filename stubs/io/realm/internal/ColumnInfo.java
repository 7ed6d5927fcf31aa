// Stand-in for Realm's ColumnInfo (io.realm.internal): the column indices a generated proxy reads and writes.
package io.realm.internal;

public abstract class ColumnInfo {
    private final boolean mutable;

    protected ColumnInfo(int mapSize) {
        this.mutable = true;
    }

    protected ColumnInfo(ColumnInfo src, boolean mutable) {
        this.mutable = mutable;
    }

    /** The column index of a property; throws when the schema lacks it. */
    protected final long addColumnDetails(String javaName, String realmName, OsObjectSchemaInfo objectSchemaInfo) {
        long index = objectSchemaInfo.getPropertyIndex(realmName);
        if (index < 0) {
            throw new IllegalStateException("Property '" + javaName + "' has no column '" + realmName + "'");
        }
        return index;
    }

    protected abstract ColumnInfo copy(boolean mutable);

    protected abstract void copy(ColumnInfo src, ColumnInfo dst);
}
