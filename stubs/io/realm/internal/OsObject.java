// Stand-in for Realm's OsObject (io.realm.internal): creates rows by primary key.
package io.realm.internal;

import java.util.Collections;

public class OsObject {
    /** Adds a row holding only the primary key and returns its index. */
    public static long createRowWithPrimaryKey(Table table, long primaryKeyColumnIndex, Object primaryKeyValue) {
        if (table.findFirstString(primaryKeyColumnIndex, (String) primaryKeyValue) != Table.NO_MATCH) {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        return table.addRow(Collections.singletonMap(primaryKeyColumnIndex, primaryKeyValue));
    }
}
