// Stand-in for Realm's RealmSchema (io.realm): the column layout registered for each stored class.
package io.realm;

import io.realm.internal.ColumnInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealmSchema {
    private final Map<Class<? extends RealmModel>, ColumnInfo> columnInfos = new ConcurrentHashMap<>();

    public void putColumnInfo(Class<? extends RealmModel> clazz, ColumnInfo columnInfo) {
        columnInfos.put(clazz, columnInfo);
    }

    public ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        ColumnInfo info = columnInfos.get(clazz);
        if (info == null) {
            throw new IllegalStateException("No column info for " + clazz.getName() + " in this schema");
        }
        return info;
    }
}
