/*
 * Stand-in for Realm's RealmQuery: conditions on fields named as strings, matched against the
 * in-memory store of Realm by reflection.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        conditions.add(row -> Objects.equals(Realm.value(row, field), value));
        return this;
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        conditions.add(row -> Objects.equals(Realm.value(row, field), value));
        return this;
    }

    public RealmQuery<E> isNotNull(String field) {
        conditions.add(row -> Realm.value(row, field) != null);
        return this;
    }

    /** The matching stored objects, in insertion order. */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        synchronized (Realm.store) {
            for (RealmObject row : Realm.rows(clazz)) {
                if (matches(row)) results.add(clazz.cast(row));
            }
        }
        return results;
    }

    /** The first matching stored object, or null. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(Object row) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(row)) return false;
        }
        return true;
    }
}
