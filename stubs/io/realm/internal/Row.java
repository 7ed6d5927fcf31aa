// Stand-in for Realm's Row (io.realm.internal): one row of a Table, read and written by column index.
package io.realm.internal;

public interface Row {
    long getIndex();

    Table getTable();

    String getString(long columnIndex);

    boolean getBoolean(long columnIndex);

    void setString(long columnIndex, String value);

    void setBoolean(long columnIndex, boolean value);

    void setNull(long columnIndex);
}
