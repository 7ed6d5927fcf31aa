// Stand-in for Realm's RealmQuery (io.realm): equality filters over the in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    /** The first stored object (in insertion order) matching every filter, or null. */
    public E findFirst() {
        // Gives back the stored instance itself, where Realm returns a managed object, and makes
        // no same-thread check (checkIfValid is never called).
        for (Object candidate : realm.all(clazz)) {
            if (matches(candidate)) {
                return clazz.cast(candidate);
            }
        }
        return null;
    }

    private boolean matches(Object candidate) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (!Objects.equals(fields.get(i).get(candidate), values.get(i))) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
}
