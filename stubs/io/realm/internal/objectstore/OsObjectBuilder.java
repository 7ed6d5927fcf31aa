// Stand-in for Realm's OsObjectBuilder (io.realm.internal.objectstore): collects column values, then adds or updates one row.
package io.realm.internal.objectstore;

import io.realm.ImportFlag;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class OsObjectBuilder {
    private final Table table;
    private final Map<Long, Object> values = new LinkedHashMap<>();
    private Long primaryKeyColumn;

    /**
     * The flags are ignored here; Realm's builder reads CHECK_SAME_VALUES_BEFORE_SET from them to
     * skip unchanged fields.
     */
    public OsObjectBuilder(Table table, long maxColumnIndex, Set<ImportFlag> flags) {
        this.table = table;
    }

    public void addString(long columnIndex, String value) {
        put(columnIndex, value);
    }

    public void addBoolean(long columnIndex, Boolean value) {
        put(columnIndex, value);
    }

    private void put(long columnIndex, Object value) {
        // Here the first column added is the primary key; Realm takes it from the schema.
        if (primaryKeyColumn == null) {
            primaryKeyColumn = columnIndex;
        }
        values.put(columnIndex, value);
    }

    public UncheckedRow createNewObject() {
        return table.getUncheckedRow(table.addRow(values));
    }

    /** Writes the values into the row whose first added column (the primary key) matches. */
    public void updateExistingObject() {
        if (primaryKeyColumn == null) {
            return;
        }
        long row = table.findFirstString(primaryKeyColumn, (String) values.get(primaryKeyColumn));
        if (row == Table.NO_MATCH) {
            table.addRow(values);
            return;
        }
        for (Map.Entry<Long, Object> e : values.entrySet()) {
            if (e.getValue() instanceof Boolean) {
                table.setBoolean(e.getKey(), row, (Boolean) e.getValue(), false);
            } else if (e.getValue() == null) {
                table.setNull(e.getKey(), row, false);
            } else {
                table.setString(e.getKey(), row, (String) e.getValue(), false);
            }
        }
    }
}
