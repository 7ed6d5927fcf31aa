// Stand-in for Realm's ImportFlag (io.realm): options of copyToRealm/copyToRealmOrUpdate.
package io.realm;

public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
