// Stand-in for Realm's Table (io.realm.internal): an in-memory table of rows keyed by column index; the static native* calls address it by its pointer.
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Table {
    public static final long NO_MATCH = -1;

    private static final AtomicLong NEXT_PTR = new AtomicLong(1);
    private static final Map<Long, Table> TABLES = new ConcurrentHashMap<>();

    private final String name;
    /**
     * nativePtr comes from a counter that starts at 1 and is looked up in TABLES, not from native
     * memory as in Realm.
     */
    private final long nativePtr;
    private final List<Map<Long, Object>> rows = new ArrayList<>();

    public Table(String name) {
        this.name = name;
        this.nativePtr = NEXT_PTR.getAndIncrement();
        TABLES.put(nativePtr, this);
    }

    public String getName() {
        return name;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public UncheckedRow getUncheckedRow(long rowIndex) {
        return new UncheckedRow(this, rowIndex);
    }

    public synchronized long findFirstString(long columnIndex, String value) {
        return find(columnIndex, value);
    }

    public synchronized long findFirstNull(long columnIndex) {
        return find(columnIndex, null);
    }

    /**
     * isDefault is ignored in this stub, while Realm uses it to mark the write as a default value.
     */
    public synchronized void setString(long columnIndex, long rowIndex, String value, boolean isDefault) {
        rows.get((int) rowIndex).put(columnIndex, value);
    }

    public synchronized void setBoolean(long columnIndex, long rowIndex, boolean value, boolean isDefault) {
        rows.get((int) rowIndex).put(columnIndex, value);
    }

    public synchronized void setNull(long columnIndex, long rowIndex, boolean isDefault) {
        rows.get((int) rowIndex).put(columnIndex, null);
    }

    synchronized Object get(long columnIndex, long rowIndex) {
        return rows.get((int) rowIndex).get(columnIndex);
    }

    /** Appends a row holding these values and returns its index. */
    public synchronized long addRow(Map<Long, Object> values) {
        rows.add(new HashMap<>(values));
        return rows.size() - 1;
    }

    private long find(long columnIndex, Object value) {
        for (int i = 0; i < rows.size(); i++) {
            if (Objects.equals(rows.get(i).get(columnIndex), value)) {
                return i;
            }
        }
        return NO_MATCH;
    }

    private static Table table(long nativePtr) {
        Table table = TABLES.get(nativePtr);
        if (table == null) {
            throw new IllegalStateException("No table at " + nativePtr);
        }
        return table;
    }

    public static long nativeFindFirstString(long nativeTablePtr, long columnIndex, String value) {
        return table(nativeTablePtr).findFirstString(columnIndex, value);
    }

    public static long nativeFindFirstNull(long nativeTablePtr, long columnIndex) {
        return table(nativeTablePtr).findFirstNull(columnIndex);
    }

    public static void nativeSetString(long nativeTablePtr, long columnIndex, long rowIndex, String value, boolean isDefault) {
        table(nativeTablePtr).setString(columnIndex, rowIndex, value, isDefault);
    }

    public static void nativeSetBoolean(long nativeTablePtr, long columnIndex, long rowIndex, boolean value, boolean isDefault) {
        table(nativeTablePtr).setBoolean(columnIndex, rowIndex, value, isDefault);
    }

    public static void nativeSetNull(long nativeTablePtr, long columnIndex, long rowIndex, boolean isDefault) {
        table(nativeTablePtr).setNull(columnIndex, rowIndex, isDefault);
    }

    public static void throwDuplicatePrimaryKeyException(Object value) {
        throw new IllegalArgumentException("Primary key value already exists: " + value + " .");
    }
}
