// Stand-in for Realm's RealmFieldType (io.realm): the column types the schema names.
package io.realm;

public enum RealmFieldType {
    STRING,
    BOOLEAN
}
